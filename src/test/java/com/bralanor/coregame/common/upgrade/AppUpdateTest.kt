package com.bralanor.coregame.common.upgrade

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.coregame.common.utility.ApkInstaller
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper

/** Play's own fake stands in for the Play Store's update service, which Robolectric does not have. */
@Implements(AppUpdateManagerFactory::class)
class ShadowAppUpdateManagerFactory {
    companion object {
        lateinit var manager: FakeAppUpdateManager

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = manager
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAppUpdateManagerFactory::class], instrumentedPackages = ["com.google.android.play.core.appupdate"])
class AppUpdateTest {
    private val app = KrakenTestSupport.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun checkFromSplash(): FakeAppUpdateManager {
        // As PokerController.checkGooglePlayAppUpdate starts it.
        InAppUpdatePoker(activity, activity.window.decorView.rootView, false, "splash")
        ShadowLooper.idleMainLooper()
        return ShadowAppUpdateManagerFactory.manager
    }

    @Test
    fun aTopPriorityUpdateIsImmediateAndAnOrdinaryOneFlexible() {
        ShadowAppUpdateManagerFactory.manager = FakeAppUpdateManager(app).apply { setUpdateAvailable(2); setUpdatePriority(5) }
        assertTrue(checkFromSplash().isImmediateFlowVisible)

        ShadowAppUpdateManagerFactory.manager = FakeAppUpdateManager(app).apply { setUpdateAvailable(2) }
        assertTrue(checkFromSplash().isConfirmationDialogVisible)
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
