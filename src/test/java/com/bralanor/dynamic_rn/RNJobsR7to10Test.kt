package com.bralanor.dynamic_rn

import android.content.Context
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.google.firebase.analytics.FirebaseAnalytics
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class RNJobsR7to10Test {
    private val server = MockWebServer()
    private lateinit var rn: RNActivity
    private lateinit var js: RNCommunicationModule

    @Before
    fun setUp() {
        server.start()
        rn = RNHost.launch().get()
        js = RNHost.module(rn)
        UrlUtility.mrcUrl = server.url("/").toString()
    }

    @After
    fun tearDown() {
        RNHost.tearDown()
        server.shutdown()
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue(what, System.currentTimeMillis() < end)
            RNHost.emitted("BridgeBroadCast")
            Thread.sleep(20)
        }
    }

    /** R7: JS's analytics event goes to Firebase with its value as "data"; the NAE data comes back. */
    @Test
    fun attributionEventsReachFirebaseAndNaeDataAnswersJS() {
        RNHost.request(js, "FIRE_FIREBASE_ANALYTICS", JSONObject().put("eventName", "lobby_open").put("eventValue", "v1").toString())
        val events = FirebaseAnalytics.getInstance(RNHost.application()).events
        waitFor("firebase event") { synchronized(events) { events.any { it.name == "lobby_open" } } }
        assertEquals("v1", synchronized(events) { events.first { it.name == "lobby_open" } }.params.getString("data"))

        RNHost.request(js, "GET_NAE_DATA")
        assertTrue(RNHost.payload(RNHost.replies("GET_NAE_DATA_CB").single()).getBoolean("isSuccess"))
    }

    /** R8: JS's deep-link processing sets the user id and answers with the deep-link data. */
    @Test
    fun processDeepLinkAnswersJS() {
        // The payment module the user's id loads is pointed at this machine.
        UrlUtility.reverieBaseUrl = server.url("/").toString()
        RNHost.request(js, "PROCESS_DEEP_LINK", JSONObject().put("userId", "42").toString())
        val reply = RNHost.payload(RNHost.replies("PROCESS_DEEP_LINK_CB").single())
        assertTrue(reply.getBoolean("isSuccess"))
        assertEquals(408, JSONObject(reply.getString("result")).getInt("versionCode"))
        assertEquals("42", FirebaseAnalytics.getInstance(RNHost.application()).userId)
    }

    /** R9: the start-up config JS hands over is cached in the app's preferences. */
    @Test
    fun initZkStoresTheConfig() {
        val zk = JSONObject().put("carromConfig_v2", "{}").toString()
        RNHost.request(js, "INIT_ZK_N_LOAD_SO", JSONObject().put("data", zk).toString())
        val cache = RNHost.application().getSharedPreferences("com.rummycircle.xml", Context.MODE_PRIVATE)
        waitFor("config cached") { cache.getString("configJsonCache", null) != null }
        assertEquals(zk, cache.getString("configJsonCache", null))
    }

    /** R10: deciding the lobby answers JS with the app's server, no RC switch. */
    @Test
    fun decideSwitchAnswersJS() {
        RNHost.request(js, "DECIDE_SWITCH")
        val reply = RNHost.payload(RNHost.replies("DECIDE_SWITCH_CB").single())
        assertTrue(reply.getBoolean("isSuccess"))
        val result = JSONObject(reply.getString("result"))
        assertFalse(result.getBoolean("isRCToMECSwitch"))
        assertEquals(server.url("/").toString(), result.getString("baseUrl"))
    }
}
