package com.bralanor.dynamicrc.unitymodule

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieSyncManager
import android.webkit.WebView
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.nativecomm.ModuleFactory
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.ui.UnityActivity
import com.bralanor.pgdownloader.dropEventBusSubscribers
import com.bralanor.pgdownloader.stopWorkManagerAndAnalyticsDB
import com.bralanor.pgeventbus.event.EventInfo
import com.google.gson.Gson
import com.unity3d.player.UnityPlayer
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The Unity lobby as the app runs it: UnityActivity with the Unity player stand-in, whose script
 * side hands the bridge its callback. Tests call KrakenUnityBridge as Unity does and read what
 * Unity receives from UnityPlayer.messages. The app's URLs point at a local server.
 */
@Config(application = KrakenApplication::class)
abstract class UnityHost {
    protected val server = MockWebServer()
    protected lateinit var unity: ActivityController<UnityActivity>

    @Before
    fun startUnity() {
        // A device always has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // On a device the lobby's first WebView sets up CookieSyncManager; Robolectric's WebView doesn't.
        @Suppress("DEPRECATION") CookieSyncManager.createInstance(RuntimeEnvironment.getApplication())
        server.start()
        UrlUtility.mrcUrl = server.url("/").toString()
        UnityPlayer.messages.clear()
        unity = Robolectric.buildActivity(UnityActivity::class.java).setup()
    }

    @After
    fun stopUnity() {
        if (::unity.isInitialized && !unity.get().isDestroyed) unity.pause().stop().destroy()
        dropEventBusSubscribers()
        // The app builds each module once per process; the next test's application builds its own.
        ModuleFactory::class.java.declaredFields.filter { it.name != "INSTANCE" && !it.type.isPrimitive && it.type != String::class.java }
            .forEach { it.isAccessible = true; it.set(null, null) }
        stopWorkManagerAndAnalyticsDB()
        server.shutdown()
    }

    /** Unity's asynchronous call; the reply comes back under [callback]. */
    protected fun requestNative(name: String, payload: JSONObject = JSONObject(), type: String = "unity_native_callback", callback: String = "${name}_cb") =
        KrakenUnityBridge.requestNative(Gson().toJson(EventInfo(name, type)), payload.toString(), Gson().toJson(EventInfo(callback, "unity_native_callback")))

    protected fun requestNativeSync(name: String, payload: JSONObject = JSONObject(), type: String = "unity_native_callback") =
        JSONObject(KrakenUnityBridge.requestNativeSync(Gson().toJson(EventInfo(name, type)), payload.toString(), Gson().toJson(EventInfo("${name}_cb", "unity_native_callback"))))

    /** Runs the main looper until Unity has received an event named [name]; returns that event. */
    protected fun unityReceives(name: String, timeoutMs: Long = 60_000): JSONObject {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            received(name).firstOrNull()?.let { return it }
            Thread.sleep(20)
        }
        fail("Unity received no $name; it got ${UnityPlayer.messages}")
        throw AssertionError()
    }

    /** Every event named [name] that Unity has received so far. */
    protected fun received(name: String) = synchronized(UnityPlayer.messages) {
        UnityPlayer.messages.map { JSONObject(it.text) }.filter { it.getJSONObject("eventInfo").getString("name") == name }
    }

    /** The "result" of a reply's payload. */
    protected fun JSONObject.result(): String = JSONObject(getString("payload")).optString("result")

    protected fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The next activity the app started, from the application or from the lobby. */
    protected fun nextStartedActivity(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        return app.nextStartedActivity ?: shadowOf(unity.get()).nextStartedActivity
    }

    protected fun idleUntil(timeoutMs: Long = 60_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
