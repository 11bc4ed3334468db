package com.bralanor.coregame.common.upgrade

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.dynamic_rn.RNHost
import com.google.android.play.core.appupdate.AppUpdateManager
import java.io.File
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class AppUpdateTest {

    @After
    fun tearDown() = RNHost.tearDown()

    /** An APK downloaded in an earlier session goes to the installer, through the FileProvider, when the RN lobby opens. */
    @Test
    fun aStoredUpdateGoesToTheInstallerWhenTheLobbyOpens() {
        val app = RNHost.application()
        val apk = File(app.filesDir, "MobileRummy.apk").apply { writeText("apk") }
        PreferenceManager.getInstance().saveUpdateDetails(JSONObject().put("targetVersion", "400.29").put("updatePath", apk.path).toString())
        // The player lets this app install packages, which a device offers only to an app whose manifest requests it.
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(Manifest.permission.REQUEST_INSTALL_PACKAGES in requested)

        RNHost.launch()

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.pokercircle.android.provider", intent.data!!.authority)
        assertEquals("apk", app.contentResolver.openInputStream(intent.data!!)!!.reader().readText())
        // Each stored update is offered once.
        assertEquals("", PreferenceManager.getInstance().updateDetails)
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
