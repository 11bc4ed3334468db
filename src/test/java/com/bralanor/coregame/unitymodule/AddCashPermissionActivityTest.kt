package com.bralanor.coregame.unitymodule

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.UnityHostLayer
import com.bralanor.coregame.common.utility.permission.PermissionUtility.RC_ORIGIN_IDS
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pglocation.PGLocationActivity
import com.bralanor.pgpermission.PGPermissionActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddCashPermissionActivityTest {
    private val app = KrakenTestSupport.start()
    private lateinit var host: AppCompatActivity
    private lateinit var unity: UnityHostLayer
    private lateinit var gate: ActivityController<AddCashPermissionActivity>
    /** The requests that reach the Unity module's bridge. */
    private val bridge = CallerModule(DynamicFeatureCommunicator.DYNAMIC_UNITY_BRIDGE_TYPE)

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        KrakenApplication.setCurrentActivity(host)
        unity = UnityHostLayer(app)
        KrakenApplication.getEventBus().register(bridge)
    }

    @After
    fun tearDown() {
        gate.destroy()
        unity.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Hands the gate the intent that the app sent it (it is brought to the front again). */
    private fun deliverToGate() {
        idle()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(AddCashPermissionActivity::class.java.name, intent.component?.className)
        gate.newIntent(intent)
        idle()
    }

    @Test
    fun validLocationOpensTheAddCashPage() {
        // Unity's add-cash button while its game runs: the location has never been asked for, so the gate takes over.
        NativeUtil.setActiveFlavorToRC()
        unity.requestNative(EventInfo("checkPermission", "unity_native_callback"),
            JSONObject().put("permissionName", "FINE_LOCATION").put("originId", RC_ORIGIN_IDS.RC_ADD_CASH.show()).toString(),
            EventInfo("checkPermission", "unity_native_callback"))
        idle()
        gate = Robolectric.buildActivity(AddCashPermissionActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        assertTrue(KrakenApplication.addCashPermission)

        // It asks again through Unity, which the system prompt follows; the player allows location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val prompt = Robolectric.buildActivity(PGPermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val request = shadowOf(prompt.get()).lastRequestedPermission
        prompt.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        prompt.pause().stop()

        // launchAddCash: the gate asks pglocation for the GPS settings; the device answers that they are on.
        deliverToGate()
        assertEquals(PGLocationActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        KrakenApplication.getEventBus().postEvent(PGEvent(EventInfo("gpssettings_response", "unity_native_callback"),
            JSONObject().put("isSuccess", true).toString(), EventInfo("gpssettings", "location")))
        deliverToGate()

        val webview = bridge.replies.map { JSONObject(it.payloadInfo) }.single { it.getJSONObject("eventInfo").getString("name") == "UNITY_CREATE_WEBVIEW" }
        val payload = JSONObject(webview.getString("payload"))
        assertTrue(payload.getString("url").startsWith("/rcspa/addcash?acwTrackingSource="))
        assertEquals("FULLSCREEN", payload.getString("webviewType"))
        assertTrue(gate.get().isFinishing)
        assertFalse(KrakenApplication.addCashPermission)
    }
}
