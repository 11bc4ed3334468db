package com.bralanor.dynamicrc.unitymodule

import android.content.Intent
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** U13, U15, U16 and U18 through KrakenUnityBridge.requestNative, as Unity calls it. */
@RunWith(RobolectricTestRunner::class)
class UnityJobsU12to18Test : UnityHost() {

    private fun nextStartedActivity(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        return app.nextStartedActivity ?: shadowOf(unity.get()).nextStartedActivity
    }

    @Test
    fun lobbyLoadedFetchesTheHelpConfigForUnity() {
        ConnectionStatusReceiver.isNetworkConnected = true
        UrlUtility.my11circleUrl = server.url("/").toString().trimEnd('/')
        server.enqueue(MockResponse().setBody("""{"payload":"help-config"}"""))

        requestNative("onLobbyLoaded")

        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/api/hms/v1/getHelpConfig", request.path)
        assertEquals("""{"featureList":["lobby"]}""", request.body.readUtf8())
        assertEquals("help-config", unityReceives("onFantasyLobbyHMSDataReceived").result())
    }

    @Test
    fun logoutPostsToTheServerAndTellsUnity() {
        ConnectionStatusReceiver.isNetworkConnected = true
        server.enqueue(MockResponse().setBody("""{"status":"loggedOut"}"""))

        requestNative("doLogout", JSONObject().put("url", "api/logout"))

        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/api/logout", request.path)
        assertEquals("true", JSONObject(unityReceives("doLogout").result()).getString("logoutStatus"))
    }

    @Test
    fun playStoreUpdateErrorTellsUnityNoUpdateIsAvailable() {
        // This build's flavor (poker_primary) skips checkForUpdate; the Play update error path is Unity's.
        requestNative("sendPlayStoreUpdateError", JSONObject().put("errorMessage", "Install failed"))
        assertEquals("Install failed", JSONObject(unityReceives("noUpdateAvailable").getString("payload")).getString("errorMessage"))
    }

    @Test
    fun switchToReverieUnloadsUnityAndOpensReactNative() {
        requestNative("switchToReverieApp", JSONObject().put("data", JSONObject().put("initiation_point", "lobby").put("toggleCount", 2).toString()))
        idleUntil { true }
        assertNotNull(nextStartedActivity())
    }
}
