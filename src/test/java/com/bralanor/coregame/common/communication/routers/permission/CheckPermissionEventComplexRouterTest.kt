package com.bralanor.coregame.common.communication.routers.permission

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.UnityHostLayer
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.coregame.common.utility.permission.MECPermissionRationaleDialogFragment
import com.bralanor.coregame.common.utility.permission.PermissionUtility.MEC_ORIGIN_IDS
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpermission.PGPermissionActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckPermissionEventComplexRouterTest {
    private val app = KrakenTestSupport.start()
    private val bus = KrakenApplication.getEventBus()
    private lateinit var host: AppCompatActivity
    private lateinit var unity: UnityHostLayer

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        KrakenApplication.setCurrentActivity(host)
        unity = UnityHostLayer(app)
    }

    @After
    fun tearDown() = unity.close()

    /** Unity asks, as its lobby does before add cash, whether the player may play here. */
    private fun askForLocation() = unity.requestNative(EventInfo("checkPermission", "unity_native_callback"),
        JSONObject().put("permissionName", "FINE_LOCATION").put("originId", MEC_ORIGIN_IDS.POKER_LAUNCH.ordinal)
            .put("isValidateGeoLocationCaller", true).toString(), EventInfo("checkPermission", "unity_native_callback"))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks a button of the permission dialog that the journey shows in the host activity. */
    private fun click(button: Int) {
        idle()
        val dialog = host.supportFragmentManager.findFragmentByTag("runtime_permission_dialog") as MECPermissionRationaleDialogFragment
        dialog.view!!.findViewById<Button>(button)!!.performClick()
        idle()
    }

    /** Answers the system prompt that pgpermission shows; a denial leaves the rationale to show next time or not. */
    private fun answerPrompt(grant: Boolean, rationale: Boolean = false) {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PGPermissionActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(PGPermissionActivity::class.java, intent).setup()
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, rationale)
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        controller.pause().stop()
        idle()
    }

    @Test
    fun grantedLocationIsAnsweredWithTheLocation() {
        // A fix that pglocation saved a moment ago, under the approximate location the player allowed earlier.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 12.97; longitude = 77.59; time = System.currentTimeMillis()
        })
        bus.postEvent(PGEvent(EventInfo("lastloc", "location"), "{}", EventInfo("na", "na")))

        askForLocation()
        click(R.id.ok_continue_btn)
        answerPrompt(grant = true)

        val reply = JSONObject(unity.toUnity.single { it.eventData.name == "checkPermission" }.payloadInfo)
        assertTrue(reply.getBoolean("isSuccess"))
        assertTrue(JSONObject(reply.getString("result")).getBoolean("isValidLocation"))
    }

    @Test
    fun locationDeniedTwiceShowsTheGoToSettingsDialog() {
        askForLocation()
        click(R.id.ok_continue_btn)
        answerPrompt(grant = false, rationale = true)
        askForLocation()
        click(R.id.ok_continue_btn)
        answerPrompt(grant = false)

        val replies = unity.toUnity.filter { it.eventData.name == "checkPermission" }.map { JSONObject(it.payloadInfo) }
        assertEquals(listOf(1020, 1020), replies.map { it.getInt("errorCode") })
        click(R.id.access_go_to_settings_btn)
        val settings = shadowOf(host).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + host.packageName, settings.dataString)
    }
}
