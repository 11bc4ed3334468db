package com.bralanor.pgpermission

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The system prompt that pgpermission's PGPermissionActivity shows, answered as the player does. */
object PermissionPrompt {
    /** Waits for the prompt for [permission] and answers it; a denial leaves the rationale to show next time or not. */
    fun answer(permission: String, grant: Boolean, rationale: Boolean = false) {
        val app = RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + 60_000
        var intent: Intent? = null
        while (intent?.component?.className != PGPermissionActivity::class.java.name) {
            if (System.currentTimeMillis() > end) fail("no permission prompt in 60 s")
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(app).nextStartedActivity
            if (intent == null) Thread.sleep(20)
        }
        // A device refuses at once, with no prompt, a permission that the app's manifest doesn't request.
        assertTrue("$permission is not in the manifest", permission in app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty())
        val controller = Robolectric.buildActivity(PGPermissionActivity::class.java, intent).setup()
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertEquals(listOf(permission), request.requestedPermissions.toList())
        if (grant) shadowOf(app).grantPermissions(permission)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, rationale)
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        controller.pause().stop().destroy()
    }
}
