package com.bralanor.coregame

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Starts the app under Robolectric (README, "Starting the app"): the manifest's Application, then
 * the launcher activity with the launcher intent, or with a VIEW intent for -Dapp.url; it follows
 * each started activity that the package manager resolves, as a device does, and prints its name and
 * the texts it shows, or the intent that resolves to nothing.
 * Run: mvn -o -q test -Dtest=StartApp [-Dapp.url=https://www.cardroom.example/addCash]
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class StartApp {
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val url = System.getProperty("app.url")
        var intent: Intent? = if (url.isNullOrEmpty()) launcher else Intent(Intent.ACTION_VIEW, Uri.parse(url)).setComponent(launcher.component)
        var steps = 0
        while (intent != null && steps++ < 10) {
            val name = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: run {
                println("Not resolved: $intent"); break
            }
            val type = try { Class.forName(name).asSubclass(Activity::class.java) } catch (e: ClassNotFoundException) {
                println("Activity: $name (not in this build)"); break
            }
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            println("Activity: $name ${texts(activity.window.decorView)}")
            intent = shadowOf(app).nextStartedActivity
        }
    }
}
