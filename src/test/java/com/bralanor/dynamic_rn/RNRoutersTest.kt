package com.bralanor.dynamic_rn

import android.app.AppOpsManager
import android.app.usage.UsageStats
import android.content.Context
import android.os.Process
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.dynamic_rn.RNHost.RN
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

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

    /** R15: the FCM token the notification module reports is stored for the app. */
    @Test
    fun fcmTokenIsStored() {
        KrakenApplication.getEventBus().postEvent(PGEvent(EventInfo("FCM_TOKEN", RN),
            JSONObject().put("isSuccess", true).put("result", """{"fcmToken":"tok-1"}""").toString()))
        assertEquals("tok-1", prefs("UnityActivity").getString("registration_id_2", null))
    }

    /** R16: JS opens a full-screen web page of the app's server through the webview module. */
    @Test
    fun createWebviewOpensAFullScreenPage() {
        RNHost.request(js, "UNITY_CREATE_WEBVIEW", JSONObject().put("webviewId", "w1").put("webviewType", "FULLSCREEN")
            .put("url", "/rcspa/addcash").put("orientation", "portrait").toString())
        val started = shadowOf(RNHost.application()).nextStartedActivity ?: shadowOf(rn).nextStartedActivity
        assertEquals(FullscreenWebviewActivity::class.java.name, started.component?.className)
        // The page is the path JS gave on the app's main server.
        assertTrue(started.extras.toString(), started.extras.toString().contains(server.url("/rcspa/addcash").toString()))
    }
}
