/*
 * Drives KrakenUnityBridge as Unity would, on top of UnityHost's live UnityActivity and local
 * server, and checks what the lobby hands back through UnityPlayer.messages. reopenLobby tears the
 * activity down and builds a fresh one, so a test can compare what happens in a first and a second
 * lobby session. Some tests set process state (runtime vars, user id, shared preferences, session
 * vars) before the lobby is built or resumed, because creation and resume are where the lobby
 * reads it. Sync calls return their reply directly, and the reply's "payload" is itself a JSON
 * string holding "result".
 */
package com.bralanor.dynamicrc.unitymodule

import android.content.Context
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.coregame.reportNetwork
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.ui.UnityActivity
import com.bralanor.nae.NativeAttributionModule.Attribution.NativeAppAttribution
import com.unity3d.player.UnityPlayer
import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** KrakenUnityBridge as Unity calls it, and the lobby's life. */
@RunWith(RobolectricTestRunner::class)
class UnityBridgeTest : UnityHost() {

    /** The player leaves the lobby for another screen and comes back to it: a new lobby session. */
    private fun reopenLobby() {
        // Same teardown order as stopUnity, so the old lobby is fully gone before the next one is
        // built.
        unity.pause().stop().destroy()
        // Clearing the messages ensures that unityReceives in the next session can match only
        // replies sent after the reopen, not ones left from the first session.
        UnityPlayer.messages.clear()
        unity = Robolectric.buildActivity(UnityActivity::class.java).setup()
    }

    @Test
    fun moduleRepliesReachUnityThroughItsCallbackInEachSession() {
        reportNetwork()
        // Session 0 uses the lobby from startUnity, and session 1 reopens it first; passing both
        // shows the callback works again after a new lobby is built.
        repeat(2) { session ->
            if (session == 1) reopenLobby()
            // The storage call names its own callback, "onStored", so its reply is awaited under
            // that name rather than the default "spevent_cb".
            requestNative("spevent", JSONObject().put("requestArray", JSONArray().put(JSONObject()
                .put("spName", "UnityActivity").put("dataType", "string").put("action", "set").put("key", "k").put("defaultvalue", "v"))), type = "storage", callback = "onStored")
            unityReceives("onStored")
            // MockWebServer serves queued responses in order, so this one must be queued before
            // getDataSync goes out.
            server.enqueue(MockResponse().setBody("""{"balance":120}"""))
            requestNative("getDataSync", JSONObject().put("url", "api/balance"))
            assertTrue(unityReceives("getDataSync_cb").result().contains("balance"))
        }
    }

    @Test
    fun theLobbyEndsTheSwitchSendsTheUsersDetailsAndHearsWhatPagesDid() {
        // What the switch into RC, the login and the FCM token leave before the lobby opens.
        KrakenApplication.updateRuntimeVar("isSwitchInProgress", true)
        // These three settings must be in place before reopenLobby, because the assertions below
        // read what the new lobby did during its creation.
        PreferenceManager.getInstance().setUserId(42)
        RuntimeEnvironment.getApplication().getSharedPreferences("UnityActivity", Context.MODE_PRIVATE).edit().putString("registration_id_2", "tok-1").commit()
        server.enqueue(MockResponse().setBody("""{"result":[]}"""))
        reopenLobby()

        // The default passed here is true, so reading false shows the lobby set the var to false
        // rather than leaving it unset.
        assertFalse(RunTimeVarsUtility.getBooleanRunTimeVar("isSwitchInProgress", true))
        assertEquals("42", NativeAppAttribution.getInstance(RuntimeEnvironment.getApplication()).params.getString("userId"))
        val request = server.takeRequest(60, TimeUnit.SECONDS)!!
        assertEquals("/sendRegId", request.path)
        assertTrue(request.body.readUtf8().contains("tok-1"))

        // A page over the lobby updated the balance (its mid 403); the lobby hears of it after it resumes.
        KrakenApplication.clearSessionVars()
        // The flag is set while the lobby is still running; only the pause and resume below bring
        // it to Unity.
        NativeUtil.setUserSessionVar("UPDATE_LOBBY_BALANCE", true)
        unity.pause().resume()
        // Advances the main looper's clock by two seconds, so work posted with a delay after the
        // resume runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        unityReceives("updateLobbyBalance")
    }

    @Test
    fun syncQueriesAnswerFromNative() {
        UrlUtility.lobbySocketUrl = "ws://localhost:1/lobby"
        assertEquals("ws://localhost:1/lobby", JSONObject(requestNativeSync("GetLobbySocketURL").getString("payload")).getJSONObject("result").getString("lobbySocketUrl"))
        ZKUtil.zkConfig = """{"rc":{}}"""
        // The ZK config string comes back unchanged.
        assertEquals("""{"rc":{}}""", KrakenUnityBridge.requestNativeConfigSync())
    }

    /** Unity's SyncRunTimeData sets a runtime var the app reads and gets one the app set. */
    @Test
    fun syncRunTimeDataSetsAndGetsTheAppsRuntimeVars() {
        val request = JSONObject().put("requestArray", JSONArray()
            .put(JSONObject().put("action", "set").put("key", "lobbyTheme").put("value", "dark"))
            .put(JSONObject().put("action", "get").put("key", "tpg_poker")))
        val result = JSONObject(requestNativeSync("SyncRunTimeData", request).getString("payload")).getJSONObject("result")
        // A "set" entry answers with true under its key, while a "get" entry answers with the
        // var's value.
        assertTrue(result.getBoolean("lobbyTheme"))
        assertEquals("tpg_poker", result.getString("tpg_poker"))
        assertEquals("dark", RunTimeVarsUtility.getStringRunTimeVar("lobbyTheme"))
    }
}
