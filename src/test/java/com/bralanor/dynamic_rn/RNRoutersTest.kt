package com.bralanor.dynamic_rn

import android.app.AppOpsManager
import android.app.usage.UsageStats
import android.content.Context
import android.content.Intent
import android.os.Process
import android.provider.Settings
import com.bralanor.coregame.common.dynamicasset.DynamicAssetUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.truecaller.android.sdk.TrueError
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.reportNetwork
import com.bralanor.dynamic_rn.RNHost.RN
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnotification.ShadowFirebaseMessaging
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
@Config(application = KrakenApplication::class, shadows = [ShadowFirebaseMessaging::class])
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

    /** Logout calls the server's logout URL, clears the session and answers JS's callback. */
    @Test
    fun logoutCallsTheServerThenAnswersJS() {
        server.enqueue(MockResponse().setBody("""{"status":"SUCCESS"}"""))
        RNHost.request(js, "DO_LOGOUT", callbackMeta = JSONObject().put("url", server.url("/logout").toString()).toString())
        val reply = RNHost.replies("DO_LOGOUT_CB").single()
        assertTrue(RNHost.payload(reply).getBoolean("isSuccess"))
        assertEquals("/logout", server.takeRequest(60, TimeUnit.SECONDS)!!.path)
        // The lobby comes forward from the application context, which takes a new task.
        val lobby = shadowOf(RNHost.application()).nextStartedActivity
        assertEquals(RNActivity::class.java.name, lobby.component?.className)
        assertTrue(lobby.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    /** Forgetting the login clears the login preferences and posts the server logout. */
    @Test
    fun removeLoggedInDataClearsLoginAndLogsOutOnTheServer() {
        prefs("sprefLoggedInOnce").edit().putString("username", "player1").commit()
        server.enqueue(MockResponse().setBody("{}"))
        RNHost.request(js, "REMOVE_LOGGED_IN_DATA", JSONObject().put("url", "api/logout").toString())
        assertTrue(RNHost.payload(RNHost.replies("REMOVE_LOGGED_IN_DATA_CB").single()).getBoolean("isSuccess"))
        val request = server.takeRequest(60, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/api/logout", request.path)
        assertFalse(prefs("sprefLoggedInOnce").contains("username"))
    }

    /** The login data JS hands over is kept for the checks, with its challenge and login id. */
    @Test
    fun checkLoginDataIsStored() {
        val data = JSONObject().put("challenge", "c-1").put("loginid", "player1").toString()
        RNHost.request(js, "CHECK_LOGIN_DATA", JSONObject().put("data", data).toString())
        val stored = prefs("sprefLoggedInOnce")
        assertEquals(data, stored.getString("check_login_data", null))
        assertEquals("c-1", stored.getString("loginChallenge", null))
        assertEquals("player1", stored.getString("username", null))
    }

    /** Usage access is asked of the system; app usage is read once it is granted. */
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

    /** The token Play services answers the app's start request with reaches RN's FCM router as FCM_TOKEN, and is stored for the app. */
    @Test
    fun theFcmTokenIsStoredForTheApp() {
        ShadowFirebaseMessaging.answer("tok-1")
        val stored = prefs("UnityActivity")
        waitFor("the router's storage request") { stored.getBoolean("user_gcm_credentials", false) }
        assertEquals("tok-1", stored.getString("registration_id_2", null))
    }

    private fun startedPage() = shadowOf(RNHost.application()).nextStartedActivity ?: shadowOf(rn).nextStartedActivity

    /**
     * JS opens a full-screen web page of the app's server through the webview module, and the
     * page's lifecycle replies reach the RN webview router. The reset-password page opens too, and its events answer JS.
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
        reportNetwork()
        val page = Robolectric.buildActivity(FullscreenWebviewActivity::class.java, started).setup().get()
        shadowOf(page.webview).webViewClient.onPageStarted(page.webview, page.webview.url, null)
        waitFor("hiding script") { shadowOf(page.webview).lastLoadedUrl == "javascript:" }

        RNHost.request(js, "SHOW_RESET_PASSWORD", JSONObject().put("url", "https://www.cardgame.example/forgotPassword").toString())
        val reset = startedPage()
        assertTrue(reset.extras.toString().contains("forgotPassword"))
        // The page opens with the default configuration, and its events reach JS through the router.
        val resetPage = Robolectric.buildActivity(FullscreenWebviewActivity::class.java, reset).setup().get()
        shadowOf(resetPage.webview).webViewClient.onPageStarted(resetPage.webview, resetPage.webview.url, null)
        assertTrue(RNHost.payload(RNHost.replies("SHOW_RESET_PASSWORD_CB").first()).getBoolean("isSuccess"))
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!check()) {
            assertTrue(what, System.currentTimeMillis() < end)
            RNHost.emitted("BridgeBroadCast")
            Thread.sleep(20)
        }
    }

    /** JS's analytics event goes to Firebase with its value as "data"; the NAE data comes back. */
    @Test
    fun attributionEventsReachFirebaseAndNaeDataAnswersJS() {
        RNHost.request(js, "FIRE_FIREBASE_ANALYTICS", JSONObject().put("eventName", "lobby_open").put("eventValue", "v1").toString())
        val events = FirebaseAnalytics.getInstance(RNHost.application()).events
        waitFor("firebase event") { synchronized(events) { events.any { it.name == "lobby_open" } } }
        assertEquals("v1", synchronized(events) { events.first { it.name == "lobby_open" } }.params.getString("data"))

        RNHost.request(js, "GET_NAE_DATA")
        assertTrue(RNHost.payload(RNHost.replies("GET_NAE_DATA_CB").single()).getBoolean("isSuccess"))
    }

    /** JS hands a link to the app's launcher (a malformed one is answered as failed), and sets and reads the app's runtime vars. */
    @Test
    fun handleDeeplinkAndRuntimeDataAnswerJS() {
        RNHost.request(js, "HANDLE_DEEPLINK", JSONObject().put("url", "https://www.cardroom.example/addCash").put("source", "PN").toString())
        assertTrue(RNHost.payload(RNHost.replies("HANDLE_DEEPLINK_CB").single()).getBoolean("isSuccess"))
        val launcher = startedPage()
        assertEquals(DeepLinkActivity::class.java.name, RNHost.application().packageManager.resolveActivity(launcher, 0)?.activityInfo?.name)
        assertEquals("https://www.cardroom.example/addCash", launcher.dataString)
        RNHost.request(js, "HANDLE_DEEPLINK", "not json", callback = "BAD_DEEPLINK_CB")
        assertFalse(RNHost.payload(RNHost.replies("BAD_DEEPLINK_CB").single()).getBoolean("isSuccess"))

        RNHost.request(js, "RUNTIMEDATA_EVENT", JSONObject().put("requestArray", JSONArray()
            .put(JSONObject().put("action", "set").put("key", "lobbyTheme").put("value", "dark"))
            .put(JSONObject().put("action", "get").put("key", "tpg_poker"))).toString())
        val result = JSONObject(RNHost.payload(RNHost.replies("RUNTIMEDATA_EVENT_CB").single()).getString("result"))
        assertTrue(result.getBoolean("lobbyTheme"))
        assertEquals("tpg_poker", result.getString("tpg_poker"))
        assertEquals("dark", KrakenApplication.runtimeVars["lobbyTheme"])
    }

    /** The start-up config JS hands over is cached in the app's preferences. */
    @Test
    fun initZkStoresTheConfig() {
        val zk = JSONObject().put("carromConfig_v2", "{}").toString()
        RNHost.request(js, "INIT_ZK_N_LOAD_SO", JSONObject().put("data", zk).toString())
        val cache = RNHost.application().getSharedPreferences("com.rummycircle.xml", Context.MODE_PRIVATE)
        waitFor("config cached") { cache.getString("configJsonCache", null) != null }
        assertEquals(zk, cache.getString("configJsonCache", null))
    }

    /** Deciding the lobby answers JS with the app's server, no RC switch. */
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

    /** pgdownloader's reply to the "load" of libunity (System.load doesn't run here) is recorded and RN told. */
    @Test
    fun aLoadedNativeLibraryIsRecordedAndReportedToRN() {
        assertFalse(DynamicAssetUtility.isSODownloaded())
        KrakenApplication.getEventBus().postEvent(PGEvent(EventInfo("LOAD_SO_LOADED", RN), """{"isSuccess":true}""", EventInfo("load", "downloader")))
        val keys = (RNHost.emitted("NativeToJSHandlerPoker") + RNHost.emitted("NativeToJSHandler")).map { JSONObject(it).getString("key") }
        assertEquals(listOf("DOWNLOAD_STATUS_UNITY_SO", "SO_FILE_LOADER", "PC_UNITY_ASSETS_DOWNLOAD"), keys)
        assertTrue(DynamicAssetUtility.isSODownloaded())
        // Without dynamic assets in this build, the native library alone completes the Unity download.
        assertTrue(DynamicAssetUtility.getDownloadStatusSharedPrefs())
    }

    /** JS starts the Ludo assets' download; they are fetched, unzipped, and each step reported. */
    @Test
    fun ludoAssetsAreDownloadedUnzippedAndReported() {
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("table/")); it.putNextEntry(ZipEntry("table/index.html")); it.write("<html/>".toByteArray()) }
        }.toByteArray())))
        // The asset config in the ZK config that the app receives.
        ZKUtil.setZKData(JSONObject().put("unityAssetDownloadConfig", JSONObject().put("ludo", JSONArray().put(JSONObject().put("asset_code_version", 3.0)
            .put("asset_path", JSONArray().put("ludo/table.zip")).put("base_url", server.url("/").toString()).put("game_code_version", 1.0)))).toString())

        RNHost.request(js, "START_UNITY_ASSETS_DOWNLOAD", """{"gameId":8}""")
        val statuses = RNHost.replies("START_UNITY_ASSETS_DOWNLOAD", 3).map { JSONObject(RNHost.payload(it).getString("result")).getInt("status") }
        assertEquals(listOf(0, 0, 1), statuses)
        assertEquals("/ludo/table.zip", server.takeRequest(60, TimeUnit.SECONDS)!!.path)
        assertEquals("<html/>", File(RNHost.application().filesDir, "ludo/table/index.html").readText())
    }

    /** With developer options on, JS's security check fails a real game but not a practice one. */
    @Test
    fun developerOptionsFailTheRealGameCheckButNotThePracticeOne() {
        ZKUtil.setZKData(JSONObject().put("bot_config", JSONObject().put("rc", JSONObject().put("isBotDetectionEnabled", true)
            .put("isDeviceRootedCheckEnabled", true).put("isDeveloperOptionCheckEnabled", true).put("isDeveloperOptionCheckEnabledForPracticeGames", false)
            .put("isAccessibilityServiceCheckEnabled", true).put("isAccessibilityServiceCheckEnabledForPracticeGames", false)
            .put("max_no_of_events", 5).put("listOfApps", JSONArray()))).toString())
        Settings.Secure.putInt(RNHost.application().contentResolver, "development_settings_enabled", 1)
        var asked = 0
        fun validate(practice: Boolean): JSONObject {
            RNHost.request(js, "SECURITY_VALIDATION", JSONObject().put("gameId", 4).put("isPracticeGame", practice).toString())
            return JSONObject(RNHost.payload(RNHost.replies("SECURITY_VALIDATION", ++asked).last()).getString("result"))
        }

        val real = validate(practice = false)
        assertFalse(real.getBoolean("valid"))
        assertEquals("OPEN_DEVELOPER_OPTIONS_SETTINGS", real.getString("action"))
        assertTrue(validate(practice = true).getBoolean("valid"))
        Settings.Secure.putInt(RNHost.application().contentResolver, "development_settings_enabled", 0)
        assertEquals("NONE", validate(practice = false).getString("action"))
    }

    /** Without the Truecaller app, JS learns it is unusable, and a login gets the error. */
    @Test
    fun aTruecallerLoginWithoutTheAppSendsJSTheError() {
        RNHost.request(js, "INITIALIZE_TRUE_CALLER_EVENT")
        RNHost.request(js, "IS_TRUE_CALLER_USABLE_EVENT")
        assertFalse(JSONObject(RNHost.payload(RNHost.replies("IS_TRUE_CALLER_USABLE_EVENT_CB").single()).getString("result")).getBoolean("isTrueCallerUsable"))

        RNHost.request(js, "START_TRUE_CALLER_LOGIN")
        val message = JSONObject(RNHost.emitted("trueCallerData").single())
        assertEquals("truecaller_profile", message.getString("key"))
        val profile = JSONObject(message.getString("payload"))
        assertEquals("error", profile.getString("status"))
        assertEquals(TrueError.ERROR_TYPE_TC_NOT_INSTALLED, profile.getInt("data"))
    }

    /** JS queues assets; RN hears when they are in, and the folder goes when JS cleans the cache. */
    @Test
    fun queuedAssetsAreDownloadedAndReportedThenTheFolderIsCleaned() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(request.path!!)
        }
        val request = JSONObject().put("assetsList", JSONArray().put(server.url("/a.png").toString()).put(server.url("/b.png").toString()))
            .put("priority", 1).put("folderPath", "lego/cards").put("interrupt", false)
        RNHost.request(js, "ADD_ASSETS_TO_DOWNLOAD_QUEUE", JSONArray().put(request).toString())
        waitFor("the queue's result in RN") { RNHost.emitted("NativeToJSHandler").isNotEmpty() }

        val message = JSONObject(RNHost.emitted("NativeToJSHandler").first())
        assertEquals("PRIORITY_ASSET_DOWNLOAD_SUCCESS", message.getString("key"))
        assertEquals("SUCCEEDED", JSONObject(message.getString("payload")).getString("status"))
        val folder = File(RNHost.application().filesDir, "lego/cards")
        assertEquals("/b.png", File(folder, "b.png").readText())
        RNHost.request(js, "CLEAN_LEGO_CACHE", """{"rootPath":"lego","folders":["lego/cards"]}""")
        waitFor("the folder to go") { !folder.exists() }
    }
}
