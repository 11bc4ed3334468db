package com.bralanor.dynamic_rn

import android.app.AppOpsManager
import android.app.usage.UsageStats
import android.content.Context
import android.content.Intent
import android.os.Process
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.dynamic_rn.RNHost.RN
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class RNRoutersTest {
    private val server = MockWebServer()
    private lateinit var rn: RNActivity
    private lateinit var js: RNCommunicationModule

    @Before
    fun setUp() {
        server.start()
        rn = RNHost.launch().get()
        js = RNHost.module(rn)
        // The setting that points the app's main server at this machine.
        UrlUtility.mrcUrl = server.url("/").toString()
    }

    @After
    fun tearDown() {
        RNHost.tearDown()
        server.shutdown()
    }

    private fun prefs(name: String) = RNHost.application().getSharedPreferences(name, Context.MODE_PRIVATE)

    /** R4: logout calls the server's logout URL, clears the session and answers JS's callback. */
    @Test
    fun logoutCallsTheServerThenAnswersJS() {
        server.enqueue(MockResponse().setBody("""{"status":"SUCCESS"}"""))
        RNHost.request(js, "DO_LOGOUT", callbackMeta = JSONObject().put("url", server.url("/logout").toString()).toString())
        val reply = RNHost.replies("DO_LOGOUT_CB").single()
        assertTrue(RNHost.payload(reply).getBoolean("isSuccess"))
        assertEquals("/logout", server.takeRequest(1, TimeUnit.SECONDS)!!.path)
        // The lobby comes forward from the application context, which takes a new task.
        val lobby = shadowOf(RNHost.application()).nextStartedActivity
        assertEquals(RNActivity::class.java.name, lobby.component?.className)
        assertTrue(lobby.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    /** R5: forgetting the login clears the login preferences and posts the server logout. */
    @Test
    fun removeLoggedInDataClearsLoginAndLogsOutOnTheServer() {
        prefs("sprefLoggedInOnce").edit().putString("username", "player1").commit()
        server.enqueue(MockResponse().setBody("{}"))
        RNHost.request(js, "REMOVE_LOGGED_IN_DATA", JSONObject().put("url", "api/logout").toString())
        assertTrue(RNHost.payload(RNHost.replies("REMOVE_LOGGED_IN_DATA_CB").single()).getBoolean("isSuccess"))
        val request = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/api/logout", request.path)
        assertFalse(prefs("sprefLoggedInOnce").contains("username"))
    }

    /** R6: the login data JS hands over is kept for the checks, with its challenge and login id. */
    @Test
    fun checkLoginDataIsStored() {
        val data = JSONObject().put("challenge", "c-1").put("loginid", "player1").toString()
        RNHost.request(js, "CHECK_LOGIN_DATA", JSONObject().put("data", data).toString())
        val stored = prefs("sprefLoggedInOnce")
        assertEquals(data, stored.getString("check_login_data", null))
        assertEquals("c-1", stored.getString("loginChallenge", null))
        assertEquals("player1", stored.getString("username", null))
    }

    /** R15: usage access is asked of the system; app usage is read once it is granted. */
    @Test
    fun usageAccessAndAppUsageAnswerJS() {
        val app = RNHost.application()
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // A device's default: the user hasn't turned usage access on.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
        RNHost.request(js, "CHECK_USAGE_ACCESS_PERM_STATUS")
        assertFalse(RNHost.payload(RNHost.replies("CHECK_USAGE_ACCESS_PERM_STATUS_CB").single())
            .getJSONObject("result").getBoolean("isGranted"))
        RNHost.request(js, "FETCH_APP_USAGE_DATA")
        assertFalse(RNHost.payload(RNHost.replies("FETCH_APP_USAGE_DATA_CB").single()).getBoolean("isSuccess"))

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val now = System.currentTimeMillis()
        shadowOf(app.getSystemService(android.app.usage.UsageStatsManager::class.java)).addUsageStats(android.app.usage.UsageStatsManager.INTERVAL_BEST,
            org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.game.other").setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 10)
                .setTotalTimeInForeground(600).build())
        RNHost.request(js, "FETCH_APP_USAGE_DATA", callback = "USAGE_2")
        val usage = RNHost.payload(RNHost.replies("USAGE_2").single())
        assertTrue(usage.getBoolean("isSuccess"))
        assertEquals("com.game.other", usage.getJSONObject("result").getJSONArray("usage").getJSONObject(0).getString("packageName"))
    }

    /** The FCM token, as the notification module reports it. */
    private fun postFcmToken() = KrakenApplication.getEventBus().postEvent(PGEvent(EventInfo("FCM_TOKEN", RN),
        JSONObject().put("isSuccess", true).put("result", """{"fcmToken":"tok-1"}""").toString()))

    /** R15: the FCM token the notification module reports is stored for the app. */
    @Test
    fun fcmTokenIsStored() {
        postFcmToken()
        assertEquals("tok-1", prefs("UnityActivity").getString("registration_id_2", null))
    }

    private fun startedPage() = shadowOf(RNHost.application()).nextStartedActivity ?: shadowOf(rn).nextStartedActivity

    /**
     * R16: JS opens a full-screen web page of the app's server through the webview module, and the
     * page's lifecycle replies reach the RN webview router. R15: the reset-password page opens too.
     */
    @Test
    fun createWebviewOpensAFullScreenPage() {
        RNHost.request(js, "UNITY_CREATE_WEBVIEW", JSONObject().put("webviewId", "w1").put("webviewType", "FULLSCREEN")
            .put("url", "/rcspa/addcash").put("orientation", "portrait").toString())
        val started = startedPage()
        assertEquals(FullscreenWebviewActivity::class.java.name, started.component?.className)
        // The page is the path JS gave on the app's main server.
        assertTrue(started.extras.toString(), started.extras.toString().contains(server.url("/rcspa/addcash").toString()))
        // The page's STARTED_LOADING reaches the router, which has the page's hiding script loaded (the device is online).
        ConnectionStatusReceiver.isNetworkConnected = true
        val page = Robolectric.buildActivity(FullscreenWebviewActivity::class.java, started).setup().get()
        shadowOf(page.webview).webViewClient.onPageStarted(page.webview, page.webview.url, null)
        waitFor("hiding script") { shadowOf(page.webview).lastLoadedUrl == "javascript:" }

        RNHost.request(js, "SHOW_RESET_PASSWORD", JSONObject().put("url", "https://www.cardgame.example/forgotPassword").toString())
        assertTrue(startedPage().extras.toString().contains("forgotPassword"))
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

    /** R8: JS's deep-link processing sets the user id, sends the FCM token's registration, and answers with the deep-link data. */
    @Test
    fun processDeepLinkAnswersJS() {
        // The payment module the user's id loads is pointed at this machine.
        UrlUtility.reverieBaseUrl = server.url("/").toString()
        server.enqueue(MockResponse().setBody("{}"))
        postFcmToken()
        RNHost.request(js, "PROCESS_DEEP_LINK", JSONObject().put("userId", "42").toString())
        val reply = RNHost.payload(RNHost.replies("PROCESS_DEEP_LINK_CB").single())
        assertTrue(reply.getBoolean("isSuccess"))
        assertEquals(408, JSONObject(reply.getString("result")).getInt("versionCode"))
        assertEquals("42", FirebaseAnalytics.getInstance(RNHost.application()).userId)
        val regId = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/sendRegId", regId.path)
        assertEquals(server.url("/").toString(), regId.getHeader("origin"))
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
        // The RC journey uploadKYC opens the KYC page of the app's server with its parameters.
        RNHost.request(js, "LAUNCH_RC_JOURNEY", JSONObject().put("url", "https://www.cardportal.example/uploadKYC").toString())
        val kyc = startedPage().data!!
        assertEquals("/rcspa/kyc", kyc.path)
        assertEquals("true", kyc.getQueryParameter("isBgTransparent"))
    }
}
