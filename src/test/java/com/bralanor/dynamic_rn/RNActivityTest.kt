package com.bralanor.dynamic_rn

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.dynamic_rn.RNHost.RN
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.dynamic_rn.rncore.util.RNExceptionHandlerImpl
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpermission.PermissionPrompt
import com.google.gson.Gson
import com.masteratul.exceptionhandler.ReactNativeExceptionHandlerModule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class RNActivityTest {

    @After
    fun tearDown() = RNHost.tearDown()

    /** The launcher opens the poker lobby's RN screen; pushes, the core's messages and snackbars reach it. */
    @Test
    fun launcherOpensTheRNLobbyWhichPassesPushesAndCoreMessagesToJS() {
        val controller = RNHost.launch()
        val rn = controller.get()
        assertEquals("reverie", rn.rnGameController!!.getModuleName())
        assertTrue(ReactNativeExceptionHandlerModule.nativeExceptionHandler is RNExceptionHandlerImpl)

        controller.newIntent(Intent().putExtra("landing", "https://cardgame.example/promo").putExtra("NOTIFICATION_ID", "7"))
        val pn = JSONObject(RNHost.emitted("NativeToJSHandler").single())
        assertEquals("PN", pn.getString("key"))
        assertEquals("https://cardgame.example/promo", JSONObject(pn.getString("payload")).getString("landingPageURL"))

        // RNCoreCommunicator (DYNAMIC_RN) hands a message from another module on to JS.
        val inner = PGEvent(EventInfo("DRN_SEND_MSG_TO_RN_EVENT", "DYNAMIC_RN"),
            JSONObject().put("methodName", "NativeToJSHandlerLudo").put("message", """{"key":"K"}""").toString())
        KrakenApplication.getEventBus().postEvent(PGEvent(EventInfo("DRN_SEND_MSG_TO_RN_EVENT", "DYNAMIC_RN"), Gson().toJson(inner)))
        assertEquals(listOf("""{"key":"K"}"""), RNHost.emitted("NativeToJSHandlerLudo"))

        // JS asks for the camera for KYC; the player denies the system prompt for good, and the snackbar shows on the RN screen.
        RNHost.request(RNHost.module(rn), "PERMISSION", JSONObject().put("permissionName", "CAMERA")
            .put("originId", PermissionUtility.MEC_ORIGIN_IDS.MEC_KYC_CAMERA.ordinal).toString())
        PermissionPrompt.answer(Manifest.permission.CAMERA, grant = false)
        assertEquals(1020, RNHost.payload(RNHost.replies("PERMISSION_CB").single()).getInt("errorCode"))
        assertEquals(rn.getString(R.string.camera_deny_toast_txt),
            rn.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString())
    }

    /**
     * A tapped push whose landing is a reset-password link cold-starts the app at the launcher. In this flavor the
     * link goes on through the deep-link flow (only RC and MEC builds forward it through KrakenApplication.handleUrl),
     * and the lobby starts again with the push as the launch data JS's GET_LAUNCH_DATA gets.
     */
    @Test
    fun aTappedPushIsTheLaunchDataJSGets() {
        val link = "https://www.cardroom.example/player/account/forgot-password/reset-password?token=t1"
        val first = RNHost.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("landing", link)
            .putExtra("dl_source_of_invocation", "PN").putExtra("notification_id", "n7")).get()
        val rn = Robolectric.buildActivity(RNActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        assertTrue(first.isFinishing)
        RNHost.request(RNHost.module(rn), "GET_LAUNCH_DATA")
        val launchData = JSONObject(RNHost.payload(RNHost.replies("GET_LAUNCH_DATA").single()).getString("result"))
        assertEquals("PN", launchData.getString("source"))
        assertEquals(link, launchData.getJSONObject("payload").getString("landingPageURL"))
    }

    /** GAME_CONTROLLER_CONSTANT picks the controller: 1 is the third product's "flamingo" bundle. */
    @Test
    fun gameControllerConstantPicksTheBundle() {
        val rn = RNHost.launch(Intent(Intent.ACTION_MAIN).putExtra("GAME_CONTROLLER_CONSTANT", 1)).get()
        assertEquals("flamingo", rn.rnGameController!!.getModuleName())
    }

    /** On that screen a returning activity result doesn't crash it, and closing it unmounts the React app. */
    @Test
    fun flamingoScreenTakesResultsAndUnmountsWhenClosed() {
        val controller = RNHost.launch(Intent(Intent.ACTION_MAIN).putExtra("GAME_CONTROLLER_CONSTANT", 1))
        val rn = controller.get()
        assertNotNull(rn.getReactRootView())
        rn.onActivityResult(7, Activity.RESULT_OK, Intent())
        controller.pause().stop().destroy()
        assertNull("React root view unmounted", rn.getReactRootView())
    }

    /** A plain module request from JS goes over the bus and its reply comes back as BridgeBroadCast. */
    @Test
    fun moduleRequestFromJSIsAnsweredThroughTheBridge() {
        val module = RNHost.module(RNHost.launch().get())
        fun sp(action: String, value: String) = JSONObject().put("requestArray", JSONArray().put(JSONObject()
            .put("spName", "rnPrefs").put("dataType", "string").put("action", action).put("key", "lang").put("defaultvalue", value))).toString()
        RNHost.request(module, "spevent", sp("set", "hi"), type = "storage", callback = "SET_DONE")
        RNHost.replies("SET_DONE")
        RNHost.request(module, "spevent", sp("get", ""), type = "storage", callback = "GET_DONE")
        val reply = RNHost.payload(RNHost.replies("GET_DONE").single())
        assertTrue(reply.getBoolean("isSuccess"))
        assertTrue(reply.toString(), reply.toString().contains("hi"))
    }
}
