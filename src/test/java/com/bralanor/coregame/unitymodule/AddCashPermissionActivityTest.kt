package com.bralanor.coregame.unitymodule

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.webkit.CookieSyncManager
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.permission.PermissionUtility.RC_ORIGIN_IDS
import com.bralanor.coregame.reportNetwork
import com.bralanor.dynamicrc.unitymodule.UnityHost
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pglocation.PGLocationActivity
import com.bralanor.pgpermission.PermissionPrompt
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Unity's add-cash button goes through the location gate to the add-cash page. */
@RunWith(RobolectricTestRunner::class)
class AddCashPermissionActivityTest : UnityHost() {
    private val app = RuntimeEnvironment.getApplication()

    /** Waits for the app (or the Unity lobby, the current activity) to start [activity]. */
    private fun started(activity: Class<*>): Intent {
        var intent: Intent? = null
        idleUntil {
            intent = shadowOf(app).nextStartedActivity ?: shadowOf(unity.get()).nextStartedActivity
            intent?.component?.className == activity.name
        }
        return intent!!
    }

    @Test
    fun validLocationOpensTheAddCashPage() {
        // A device's connectivity, and the cookie sync manager its WebView provider sets up.
        reportNetwork()
        CookieSyncManager.createInstance(app)
        // Unity's add-cash button: the location has never been asked for, so the gate takes over.
        requestNative("checkPermission", JSONObject().put("permissionName", "FINE_LOCATION")
            .put("originId", RC_ORIGIN_IDS.RC_ADD_CASH.show()), callback = "checkPermission")
        val gate = Robolectric.buildActivity(AddCashPermissionActivity::class.java, started(AddCashPermissionActivity::class.java)).setup()
        assertTrue(KrakenApplication.addCashPermission)

        // Half a second later it asks again through Unity, which the system prompt follows; the player allows location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        PermissionPrompt.answer(Manifest.permission.ACCESS_FINE_LOCATION, grant = true)

        // launchAddCash: the gate asks pglocation for the GPS settings; the device answers that they are on.
        gate.newIntent(started(AddCashPermissionActivity::class.java))
        started(PGLocationActivity::class.java)
        KrakenApplication.getEventBus().postEvent(PGEvent(EventInfo("gpssettings_response", "unity_native_callback"),
            JSONObject().put("isSuccess", true).toString(), EventInfo("gpssettings", "location")))
        gate.newIntent(started(AddCashPermissionActivity::class.java))

        // Unity opens the add-cash page full screen.
        assertTrue(started(FullscreenWebviewActivity::class.java).extras.toString().contains("/rcspa/addcash?acwTrackingSource="))
        assertTrue(gate.get().isFinishing)
        assertFalse(KrakenApplication.addCashPermission)
        gate.destroy()
    }
}
