package com.bralanor.coregame.common.upgrade

import android.app.Activity
import android.content.Intent
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.ApkInstaller
import com.bralanor.dynamic_rn.RNHost
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import java.io.File
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class AppUpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() {
        useAppUpdateManager(null)
        RNHost.tearDown()
    }

    private fun checkFromSplash(manager: FakeAppUpdateManager): FakeAppUpdateManager {
        useAppUpdateManager(manager)
        // As PokerController.checkGooglePlayAppUpdate starts it.
        InAppUpdatePoker(activity, activity.window.decorView.rootView, false, "splash")
        ShadowLooper.idleMainLooper()
        return manager
    }

    @Test
    fun aTopPriorityUpdateIsImmediateAndAnOrdinaryOneFlexible() {
        assertTrue(checkFromSplash(FakeAppUpdateManager(app).apply { setUpdateAvailable(2); setUpdatePriority(5) }).isImmediateFlowVisible)
        assertTrue(checkFromSplash(FakeAppUpdateManager(app).apply { setUpdateAvailable(2) }).isConfirmationDialogVisible)
    }

    @Test
    fun aDownloadedApkGoesToTheInstallerThroughTheFileProvider() {
        val apk = File(app.filesDir, "MobileRummy.apk").apply { writeText("apk") }
        KrakenApplication.currentActivity = activity
        ApkInstaller.launchInstallerIntent(app, apk.path)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.pokercircle.android.provider", intent.data!!.authority)
        assertEquals("apk", app.contentResolver.openInputStream(intent.data!!)!!.reader().readText())
    }
}

/**
 * Robolectric has no Play Store: AppUpdateManagerFactory is given [manager] (Play's own fake), in the one slot where
 * it keeps its manager; null empties the slot again.
 */
fun useAppUpdateManager(manager: AppUpdateManager?) {
    val component = Class.forName("com.google.android.play.core.appupdate.zza")
    Class.forName("com.google.android.play.core.appupdate.zzb").getDeclaredField("zza").apply { isAccessible = true }
        .set(null, manager?.let { Proxy.newProxyInstance(component.classLoader, arrayOf(component)) { _, method, _ ->
            if (method.returnType == AppUpdateManager::class.java) manager else throw UnsupportedOperationException(method.name)
        } })
}
