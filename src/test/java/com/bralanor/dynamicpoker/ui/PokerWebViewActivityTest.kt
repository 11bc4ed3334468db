/*
 * Drives the poker table activity under Robolectric as the React Native lobby would. setUp starts
 * the lobby, sends LAUNCH_Poker_GAME through its communication module and builds the table
 * activity from the intent the lobby started. Tests then call the page's PokerInterface from a
 * background thread, answer network calls from a MockWebServer, and read what reaches the page
 * through evaluated JavaScript and what reaches React Native through
 * DeviceEventManagerModule.EMITTED. Module factory fields, the activity stack, the event bus,
 * emitted events and activeTables are static and shared, so tearDown clears them after every test.
 */
package com.bralanor.dynamicpoker.ui

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.nativecomm.ModuleFactory
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.dynamicpoker.core.PokerWebInterface
import com.bralanor.pganalytics.db.PGAnalyticsDB
import com.bralanor.pgdownloader.stopWorkManagerAndAnalyticsDB
import com.bralanor.pgeventbus.PGEventBus
import com.facebook.react.modules.core.DeviceEventManagerModule
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File
import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit

/** P1 and P2: the poker table page that React Native opens, its "PokerInterface" calls, and the active tables. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class PokerWebViewActivityTest {
    private val server = MockWebServer()
    private val bus = PGEventBus()
    private lateinit var controller: ActivityController<PokerWebViewActivity>
    private lateinit var module: RNCommunicationModule

    /**
     * Canned GraphQL balance; the table test expects promoCashApplicable "5" to reach the page as
     * "Offer cash of 5 applied", and totalBalance, userId and infoAction to pass through
     * unchanged.
     */
    private val balance = """{"data":{"getBalance":{"balanceApplicable":40.0,"totalBalance":50.0,"userId":42,
        "message":{"amount":"10","infoMessage":"Low balance","infoAction":{"label":"Add cash","exitCode":"ADD_CASH"}},
        "promoCashDetails":{"expiry":0,"promoCashApplicable":"5","promoCashText":"Promo"}}}}"""

    @Before
    fun setUp() {
        // Only /graphql gets the balance; any other path, such as the loader GIF, is answered 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/graphql") MockResponse().setBody(balance) else MockResponse().setResponseCode(404)
        }
        // Started before its URL is written into PC_CONFIG below.
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // What a device has and Robolectric's doesn't: a native library folder and an ANDROID_ID.
        app.applicationInfo.nativeLibraryDir = File(app.filesDir, "lib").apply { mkdirs() }.path
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // This SSID comes back in the balance request's Cookie header, checked in
        // tablePageLoadsAndGetsItsBalance.
        PreferenceManager.getInstance(app).setSSID("ssid-1")
        // getBalanceUrl is the server root; the balance request itself is expected on /graphql.
        KrakenApplication.updateRuntimeVar("PC_CONFIG", JSONObject().put("poker", JSONObject()
            .put("getBalanceUrl", server.url("/").toString()).put("gameTableGifUrl", server.url("/loader.gif").toString())).toString())
        // The lobby (React Native) asks for the table: the casual-games router starts it with the launch data.
        val lobby = Robolectric.buildActivity(RNActivity::class.java, Intent(app, RNActivity::class.java)).setup().get()
        // Requests go to the same module instance the lobby's React context holds, so their
        // replies and emitted events take the lobby's own path.
        module = lobby.getReactRootView()!!.getReactInstanceManager().currentReactContext.getNativeModule(RNCommunicationModule::class.java)!!
        val data = JSONObject().put("partnerUrl", "https://table.example").put("tableId", "101")
            .put("authToken", "token-1").put("activeTables", JSONArray().put(7))
        // The launch data's partnerUrl, tableId, authToken and activeTables reappear in the table
        // page URL checked in tablePageLoadsAndGetsItsBalance.
        request("LAUNCH_Poker_GAME", JSONObject().put("gameIndex", 4).put("launchData", data.toString()).toString())
        val intent = shadowOf(lobby).nextStartedActivity
        assertEquals(PokerWebViewActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
        // NEW marks a fresh launch; pageKeysReachTheirHandlers later sends VENDOR_JOURNEY through
        // newIntent.
        assertEquals("NEW", intent.getStringExtra("INIT_POINT"))
        // setup() runs create, start and resume, so the table page has been loaded before any test
        // reads lastLoadedUrl.
        controller = Robolectric.buildActivity(PokerWebViewActivity::class.java, intent).setup()
    }

    /** JavaScript's call into native code, as the lobby makes it. */
    private fun request(name: String, payload: String) = module.requestNative(
        JSONObject().put("name", name).put("type", "rn_native_callback").toString(), payload,
        JSONObject().put("name", "${name}_CB").put("type", "rn_native_callback").toString())

    @After
    fun tearDown() {
        // runCatching keeps the static cleanup below running even when a lifecycle step throws.
        runCatching { controller.pause().stop().destroy() }
        // The bus, the app's modules and the activities it keeps are static: the next test starts afresh.
        ModuleFactory::class.java.declaredFields.filter { !Modifier.isFinal(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(null, null) }
        KrakenApplication.activityStack.clear()
        KrakenApplication.currentActivity = null
        bus.unregisterAllModules()
        // Without this, events from one test would be counted by the next test's single() and size
        // checks.
        DeviceEventManagerModule.EMITTED.clear()
        // activeTables is static, so tables set by lobbyUpdatesTheActiveTables would leak into
        // later tests.
        PokerWebViewActivity.activeTables.clear()
        stopWorkManagerAndAnalyticsDB()
        server.shutdown()
    }

    private val webView: WebView get() = controller.get().webView
    /**
     * Looked up on each use, so it is always the interface registered on the activity's current
     * WebView.
     */
    private val page: PokerWebInterface get() = shadowOf(webView).getJavascriptInterface("PokerInterface") as PokerWebInterface

    /** As the WebView calls its JavaScript interfaces: on a thread of its own. */
    private fun call(key: String, payload: String) {
        var error: Throwable? = null
        // The thread is joined, so communicate has returned before the test goes on; an error
        // thrown on it is kept and rethrown below, failing the test.
        Thread { try { page.communicate(key, payload) } catch (e: Throwable) { error = e } }.apply { start(); join() }
        error?.let { throw it }
        // Runs whatever communicate posted to the main thread, such as view changes and evaluated
        // scripts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Synchronized on the list itself, as other threads may be appending emitted events while it
     * is read.
     */
    private fun toJavaScript(eventName: String): List<String> = synchronized(DeviceEventManagerModule.EMITTED) {
        DeviceEventManagerModule.EMITTED.filter { it.eventName == eventName }.map { it.data.toString() }
    }

    /**
     * Polls 1200 times at 50 ms, about a minute, idling the main looper each round so posted work
     * runs; null on timeout, which callers' !! turns into a failure.
     */
    private fun <T> await(get: () -> T?): T? {
        for (i in 0 until 1200) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun tablePageLoadsAndGetsItsBalance() {
        val url = shadowOf(webView).lastLoadedUrl
        // configURL is partnerUrl with /html5/config.json appended.
        assertTrue(url, url.contains("/poker/html5/tables.html?configURL=https://table.example/html5/config.json"))
        // The socket server URL is partnerUrl's host under wss; auth carries the launch data's
        // authToken.
        assertTrue(url, url.contains("frontendServerURL=wss://table.example") && url.contains("auth=token-1"))
        // activeTableId is the launched tableId; tableIds carries 7 from the launch data's
        // activeTables.
        assertTrue(url, url.contains("activeTableId=101") && url.contains("&tableIds=") && url.contains("7") )

        call("GET_BALANCE", """{"joinFee":10,"tournamentId":0,"templateId":7}""")
        // The loader GIF is fetched from the same server.
        val request = generateSequence { server.takeRequest(60, TimeUnit.SECONDS) }.first { it.path == "/graphql" }
        // The SSID set in setUp, sent as a cookie alongside sameSiteNoneSupported.
        assertEquals("SSID=ssid-1; sameSiteNoneSupported=true", request.getHeader("Cookie"))
        val variables = JSONObject(request.body.readUtf8()).getJSONObject("variables")
        assertEquals(10, variables.getInt("joinFee"))
        assertEquals(7, variables.getInt("templateId"))
        // joinFee and templateId come from the page's payload; channelId 4003 is added on the
        // native side.
        assertEquals(4003, variables.getInt("channelId"))

        // Waits for the reply script, since the balance arrives asynchronously from the server.
        val script = await { shadowOf(webView).lastEvaluatedJavascript?.takeIf { it.contains("GET_BALANCE") } }!!
        // The reply is a window.postMessage call; stripping its wrapper leaves the JSON message.
        val message = JSONObject(script.removePrefix("window.postMessage(").removeSuffix(")"))
        val payload = message.getJSONObject("payload").getJSONObject("payload")
        assertEquals(50.0, payload.getDouble("totalBalance"), 0.0)
        assertEquals(42, payload.getInt("userId"))
        assertEquals("ADD_CASH", payload.getJSONObject("message").getJSONObject("infoAction").getString("exitCode"))
        // Built from promoCashApplicable "5" in the server's answer.
        assertEquals("Offer cash of 5 applied", payload.getJSONObject("promoCashDetails").getString("message"))
    }

    @Test
    fun pageKeysReachTheirHandlers() {
        val activity = controller.get()

        // Acknowledging only table 101 leaves the loader up; it goes once 7, the other table from
        // the launch data, is acknowledged too.
        call("LOAD_TABLE_ACK", "101")
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.bralanor.coregame.dynamicPoker.R.id.loader)!!.visibility)
        call("LOAD_TABLE_ACK", "7")
        assertEquals(View.GONE, activity.findViewById<View>(com.bralanor.coregame.dynamicPoker.R.id.loader)!!.visibility)

        call("LAUNCH_VENDOR_JOURNEYS", """{"journey":"ADD_CASH","initiationPoint":"GAMETABLE"}""")
        val vendor = JSONObject(shadowOf(activity).nextStartedActivity.getStringExtra("VENDOR_PAYLOAD")!!)
        assertEquals("ADD_CASH", vendor.getString("journey"))
        // The same 4003 channelId as the balance request, added to the page's journey payload.
        assertEquals(4003, vendor.getInt("channelId"))
        assertEquals(true, KrakenApplication.getRuntimeVars()["startedVendorJourney"])
        // React Native's VENDOR_JOURNEY_ACK brings the table back with the journey's status, which goes into the page.
        controller.newIntent(Intent().putExtra("INIT_POINT", "VENDOR_JOURNEY").putExtra("status", 1))
        // newIntent delivers the vendor journey's return; its status 1 is posted into the page
        // under the journey's key.
        val back = JSONObject(shadowOf(webView).lastEvaluatedJavascript.removePrefix("window.postMessage(").removeSuffix(")"))
        assertEquals("ADD_CASH", back.getString("key"))
        assertEquals(1, back.getJSONObject("payload").getInt("status"))

        call("BI_EVENT", """{"event":"table_open"}""")
        // The app's analytics module stores it for the clickstream.
        val dao = PGAnalyticsDB.getInstance(activity).getEventDao()
        // Polled, as the analytics event is stored asynchronously.
        val bi = await { runBlocking { dao.getEventsByProduct("%") }.firstOrNull { "table_open" in it.eventData!! } }!!
        val fields = JSONObject(bi.eventData!!).getJSONObject("fteventdata")
        assertEquals("table_open", fields.getString("event"))
        assertEquals(4003, fields.getInt("channelId"))

        // A table exit with tables left open waits for the last one; then all exits go to React Native together.
        call("POKER_EXIT_CODE", """{"exitCode":"EXIT_GAMETABLE","activeTableRemaining":1}""")
        // One table still open: the exit is held and nothing reaches React Native yet.
        assertEquals(0, toJavaScript("NativeToJSHandlerPoker").size)
        call("POKER_EXIT_CODE", """{"exitCode":"EXIT_GAMETABLE","activeTableRemaining":0}""")
        val model = JSONObject(toJavaScript("NativeToJSHandlerPoker").single())
        assertEquals("POKER_EXIT_CODE", model.getString("key"))
        // Both held exits go out together, as an array inside a single message.
        assertEquals(2, JSONArray(model.getString("payload")).length())
        // The lobby activity is started again once the last table exits.
        assertEquals(RNActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun lobbyUpdatesTheActiveTables() {
        // The lobby's JSON array becomes a set of Longs.
        request("UPDATE_ACTIVE_TABLES", "[12,34]")
        assertEquals(setOf(12L, 34L), PokerWebViewActivity.activeTables)
        // An empty array empties the set.
        request("UPDATE_ACTIVE_TABLES", "[]")
        assertEquals(emptySet<Long>(), PokerWebViewActivity.activeTables)
    }
}
