/*
 * Exercises four Unity-facing areas through the bridge and through the page's "Android" JavaScript
 * interface: geo-compliance queries, report-a-problem log upload, the EDS notifier socket and
 * Unity-created webviews. Each test prepares process state first (runtime vars, shared
 * preferences, URLs pointed at the local MockWebServer), then issues requests in the order the
 * feature needs, for example create, add and send for logs, or initiate before subscribing for
 * EDS. Replies are awaited by polling the main looper, or by blocking queues filled from the
 * server's socket thread. The webview tests find the WebView in the view tree or in the started
 * activity and call its JavaScript interface or its WebViewClient directly.
 */
package com.bralanor.dynamicrc.unitymodule

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.reportNetwork
import com.bralanor.dynamicrc.unitymodule.webview.handler.JsInterfaceHandler
import com.bralanor.pglocation.util.LocationUtils
import com.bralanor.pglocation.util.StorageUtil
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import com.bralanor.pgwebview.ui.OverlayWebviewActivity
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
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
import org.robolectric.shadows.ShadowDialog

/** Geo compliance, problem reports, the notifier's messages and Unity's webviews, through KrakenUnityBridge as Unity calls it, and through the page's "Android" bridge. */
@RunWith(RobolectricTestRunner::class)
class UnityComplianceLogsAndPagesTest : UnityHost() {

    @Test
    fun geoComplianceAnswersWhetherTheStoredStateIsBlocked() {
        // All three settings must be in place before the sync query. The blocked list holds
        // "assam" while the stored state is "Assam", and the test expects a blocked answer, so
        // differing case still counts as a match.
        KrakenApplication.updateRuntimeVar("shouldDoGeoLocationCheck", true)
        KrakenApplication.updateRuntimeVar("blockedStates", listOf("assam"))
        PreferenceManager.getInstance().unitySharedPref.edit().putString("geolocation_state", "Assam")
            .putLong("geolocation_last_fetched_time", System.currentTimeMillis()).commit()
        val blocked = requestNativeSync("GEO_LOCATION_IS_LOCATION_BLOCKED")
        // The "result" is itself a JSON string, so it is parsed a second time.
        assertTrue(JSONObject(JSONObject(blocked.getString("payload")).getString("result")).getBoolean("isLocationBlocked"))

        val permission = requestNativeSync("hasGPSPermission")
        // Location permission is not granted at this point in the test, so the answer is false.
        assertFalse(JSONObject(JSONObject(permission.getString("payload")).getString("result")).getBoolean("hasGPSPermission"))

        // Started again within a saved fix's validity: no location in memory to check for mocking,
        // and the saved fix was checked when it was taken.
        val locationPrefs = StorageUtil.getInstance(RuntimeEnvironment.getApplication())
        locationPrefs.putLong("lastLocTime", System.currentTimeMillis())
        // Clears the static lastInMemoryLocation through reflection, so the only location data
        // left is the saved fix stamped just above.
        LocationUtils::class.java.getDeclaredField("lastInMemoryLocation").apply { isAccessible = true }.set(null, null)
        requestNative("hasGPSTechError")
        assertFalse(JSONObject(unityReceives("hasGPSTechError").result()).getBoolean("hasGPSTechError"))
        // Puts the saved fix time back to 0 after the check.
        locationPrefs.putLong("lastLocTime", 0L)
    }

    @Test
    fun reportAProblemZipsTheLogsAndUploadsThem() {
        reportNetwork()
        // A relative path, resolved against mrcUrl, so the upload reaches "/rap/upload" on the
        // local server.
        KrakenApplication.updateRuntimeVar("rapLogPostUrl", "rap/upload")
        KrakenApplication.updateRuntimeVar("loggerFileSizeLimitInKB", 64)
        server.enqueue(MockResponse().setBody("""{"status":"ok"}"""))

        // All three calls share id "r1", which ties the added log and the upload to the logger
        // created first.
        requestNative("createLogger", JSONObject().put("id", "r1"))
        requestNative("addLogs", JSONObject().put("id", "r1").put("data", "table froze"))
        requestNative("sendLogsToServer", JSONObject().put("id", "r1").put("aa_id", "5").put("game_id", "6")
            .put("tournament_id", "7").put("timestamp", "1700000000"))

        val request = server.takeRequest(60, TimeUnit.SECONDS)!!
        assertEquals("/rap/upload", request.path)
        assertTrue(request.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        val body = request.body.readUtf8()
        // "PK" is the signature that opens a zip entry, so its presence shows the zip's bytes are
        // in the multipart body; the body is passed as the failure message.
        assertTrue(body, body.contains("name=\"game_id\"") && body.contains(".zip\"") && body.contains("PK"))
        // On success the uploaded zip is deleted.
        val filesDir = RuntimeEnvironment.getApplication().filesDir
        // Deletion can come after the request is served, so the test polls the files directory
        // instead of checking once.
        idleUntil { filesDir.listFiles()!!.none { it.name.endsWith(".zip") } }
    }

    @Test
    fun edsMessagesFromTheNotifierArePushedToUnity() {
        // The listener runs on the server's socket thread, so queues carry its socket and messages
        // to the test thread, which polls them with a timeout.
        val heard = LinkedBlockingQueue<String>()
        val sockets = LinkedBlockingQueue<WebSocket>()
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { sockets.add(webSocket) }
            override fun onMessage(webSocket: WebSocket, text: String) { heard.add(text) }
        }))
        // The notifier URL needs the ws scheme for OkHttp to open a WebSocket to the local server.
        UrlUtility.edsNotifierUrl = server.url("/eds").toString().replace("http:", "ws:")
        PreferenceManager.getInstance().setUserId(42)

        requestNative("initiateEDSSocket")
        // The first frame the app sends after initiateEDSSocket carries the user id set above.
        assertEquals(42, JSONObject(heard.poll(60, TimeUnit.SECONDS)!!).getLong("userId"))
        requestNative("StartPushingEDSToUnity")
        requestNative("sendEDSRequestForZone", JSONObject().put("zoneId", "9"))
        // The zone was given as the string "9" but is read here as an int.
        assertEquals(9, JSONObject(heard.poll(60, TimeUnit.SECONDS)!!).getInt("zoneId"))

        val socket = sockets.poll(60, TimeUnit.SECONDS)!!
        // "messages" is a JSON string inside the frame, and Unity's result is expected to be that
        // inner text, unparsed.
        socket.send("""{"action":"add","zone":"9","messages":"{\"banner\":\"cashback\"}"}""")
        assertEquals("""{"banner":"cashback"}""", unityReceives("OnEdsMessage").result())
        // 1000 is the WebSocket normal-closure code.
        socket.close(1000, null)
    }

    /** Unity opens a WINDOW webview over the lobby, naming the page by its path on the app's server; the page calls the "Android" bridge. */
    @Test
    fun unityOpensAWebviewWhosePageCallsTheAndroidBridge() {
        // metaData is sent as a JSON string, not as a nested object.
        requestNative("UNITY_CREATE_WEBVIEW", JSONObject().put("webviewId", "w1").put("webviewType", "WINDOW").put("url", "rewards")
            .put("metaData", JSONObject().put("width", 300).put("height", 200).toString()))
        var shown: WebView? = null
        idleUntil { shown = webViews(unity.get().window.decorView).firstOrNull(); shown != null }
        val webView = shown!!
        // The bare path "rewards" is expected to load relative to mrcUrl, which points at the
        // local server.
        idleUntil { shadowOf(webView).lastLoadedUrl == server.url("/rewards").toString() }
        val android = shadowOf(webView).getJavascriptInterface("Android") as JsInterfaceHandler

        android.copyToClipBoard("PROMO50")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("PROMO50", clipboard.primaryClip!!.getItemAt(0).text)

        // The page asks for location (PERMISSION_TYPE 0), already granted, and is answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The page receives its answer through a javascript: URL calling the callback name passed
        // here.
        android.checkRuntimePermission(0, 0, "onPermission")
        idleUntil { shadowOf(webView).lastLoadedUrl.orEmpty().startsWith("javascript:onPermission(") }
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("GRANTED"))

        // Closing the overlay from the page is reported to Unity as "onOverlayClosed".
        android.closeOverlay()
        unityReceives("onOverlayClosed")
    }

    /** The pages' own events reach Unity's router with their payload: a load error and the answer to back. */
    @Test
    fun aFailedPageShowsTheDisconnectionViewAndBackClosesAnOverlayWithNoHistory() {
        reportNetwork()
        requestNative("UNITY_CREATE_WEBVIEW", JSONObject().put("webviewId", "f1").put("webviewType", "FULLSCREEN").put("url", "offers/t6-diwali"))
        var intent: Intent? = null
        idleUntil { intent = nextStartedActivity(); intent?.component?.className == FullscreenWebviewActivity::class.java.name }
        val page = Robolectric.buildActivity(FullscreenWebviewActivity::class.java, intent).setup().get()
        // Simulates a failed page load by calling the page's own WebViewClient directly; the
        // dialog with the retry button is the expected result.
        shadowOf(page.webview).webViewClient.onReceivedError(page.webview, -2, "net::ERR_NAME_NOT_RESOLVED", page.webview.url)
        // Only a dialog that is showing and contains R.id.btnRetry counts, so an earlier or
        // dismissed dialog does not satisfy the wait.
        idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.btnRetry) != null }

        requestNative("UNITY_CREATE_WEBVIEW", JSONObject().put("webviewId", "o1").put("webviewType", "OVERLAY").put("url", "help/t6-faq"))
        idleUntil { intent = nextStartedActivity(); intent?.component?.className == OverlayWebviewActivity::class.java.name }
        val overlay = Robolectric.buildActivity(OverlayWebviewActivity::class.java, intent).setup().get()
        // Pressing back on an overlay that has loaded no history is expected to finish the
        // activity.
        overlay.onBackPressed()
        idleUntil { overlay.isFinishing }
    }
}
