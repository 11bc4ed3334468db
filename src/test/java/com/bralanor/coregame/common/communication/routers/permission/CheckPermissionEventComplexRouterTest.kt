package com.bralanor.coregame.common.communication.routers.permission

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.utility.permission.PermissionUtility.RC_ORIGIN_IDS
import com.bralanor.dynamicrc.unitymodule.UnityHost
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpermission.PermissionPrompt
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** From the Unity lobby: KrakenUnityBridge's checkPermission, the rationale dialog over Unity, the system prompt. */
@RunWith(RobolectricTestRunner::class)
class CheckPermissionEventComplexRouterTest : UnityHost() {
    private val app = RuntimeEnvironment.getApplication()

    /** Unity asks, as its lobby does before a cash game, whether the player may play here. */
    private fun askForLocation() = requestNative("checkPermission", JSONObject().put("permissionName", "FINE_LOCATION")
        .put("originId", RC_ORIGIN_IDS.RC_JOIN_CASH_GAME.show()).put("isValidateGeoLocationCaller", true), callback = "checkPermission")

    /** Clicks a button of the permission dialog that the journey shows over Unity. */
    private fun click(button: Int) {
        idleUntil { unity.get().fragmentManager.findFragmentByTag("runtime_permission_dialog") != null }
        unity.get().fragmentManager.findFragmentByTag("runtime_permission_dialog").view!!.findViewById<Button>(button)!!.performClick()
        idleUntil { true }
    }

    private fun answerPrompt(grant: Boolean, rationale: Boolean = false) =
        PermissionPrompt.answer(Manifest.permission.ACCESS_FINE_LOCATION, grant, rationale)

    @Test
    fun grantedLocationIsAnsweredWithTheLocation() {
        // A fix that pglocation saved a moment ago, under the approximate location the player allowed earlier.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 12.97; longitude = 77.59; time = System.currentTimeMillis()
        })
        KrakenApplication.getEventBus().postEvent(PGEvent(EventInfo("lastloc", "location"), "{}", EventInfo("na", "na")))

        askForLocation()
        answerPrompt(grant = true)

        val reply = JSONObject(unityReceives("checkPermission").getString("payload"))
        assertTrue(reply.getBoolean("isSuccess"))
        assertTrue(JSONObject(reply.getString("result")).getBoolean("isValidLocation"))
    }

    @Test
    fun locationDeniedTwiceShowsTheGoToSettingsDialogOnTheNextAsk() {
        // RC asks the system first, and explains only after a denial.
        askForLocation()
        answerPrompt(grant = false, rationale = true)
        click(R.id.ok_continue_btn)
        answerPrompt(grant = false)
        askForLocation()

        idleUntil { received("checkPermission").size == 3 }
        assertEquals(listOf(1020, 1020, 1020), received("checkPermission").map { JSONObject(it.getString("payload")).getInt("errorCode") })
        click(R.id.access_go_to_settings_btn)
        val settings = shadowOf(unity.get()).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    @Test
    fun notificationsRefusedForGoodShowTheGoToSettingsDialogOnTheNextAsk() {
        // Notifications have no step-five text in the dialog; the player refused them on the system prompt.
        val askForNotifications = { requestNative("checkPermission", JSONObject().put("permissionName", "NOTIFICATION")
            .put("originId", RC_ORIGIN_IDS.DEFAULT.show()), callback = "checkPermission") }
        askForNotifications()
        PermissionPrompt.answer(Manifest.permission.POST_NOTIFICATIONS, grant = false)
        askForNotifications()

        idleUntil { received("checkPermission").size == 2 }
        click(R.id.access_go_to_settings_btn)
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(unity.get()).nextStartedActivity.action)
    }
}
