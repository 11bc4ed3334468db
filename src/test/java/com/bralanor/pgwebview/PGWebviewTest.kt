/*
 * Drives the webview module end to end under Robolectric. Each test posts request events on a
 * PGEventBus from a background thread, the way a caller would, while the main looper is idled. It
 * then checks the windows that result, the shadow WebView state and the replies collected by the
 * CallerModule. setUp builds the host TestActivity and the WebviewRequestEventHandler over it
 * before any request is sent. tearDown destroys every started window and the host, unregisters the
 * bus modules and removes controllers still registered on the default EventBus. Window activities
 * are taken from the application's started-activity queue, so they can only be built after a
 * CREATE has run.
 */
package com.bralanor.pgwebview

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.communication.WebviewRequestEventHandler
import com.bralanor.pgwebview.communication.external.eventbus.events.JsInterfaceHolder
import com.bralanor.pgwebview.custom.PGWebView
import com.bralanor.pgwebview.custom.WebJsCommInterface
import com.bralanor.pgwebview.custom.WindowWebView
import com.bralanor.pgwebview.models.WebViewConfiguration
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import com.bralanor.pgwebview.ui.OverlayMinMaxFragment
import com.bralanor.pgwebview.ui.OverlayWebviewActivity
import com.bralanor.pgwebview.ui.TestActivity
import com.bralanor.pgwebview.util.WebviewUtil
import com.google.gson.Gson
import okhttp3.mockwebserver.MockWebServer
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PGWebviewTest {
    /**
     * One bus per test instance; the handler and the CallerModule register on it, and tearDown
     * unregisters them all.
     */
    private val bus = PGEventBus()
    /**
     * Serves every URL the webviews load; it is started in setUp and shut down last in tearDown.
     */
    private val server = MockWebServer()
    private lateinit var host: ActivityController<TestActivity>
    private lateinit var handler: WebviewRequestEventHandler
    private lateinit var caller: CallerModule
    /**
     * Every window activity built by startWindow, kept so that tearDown can pause, stop and
     * destroy it.
     */
    private val windows = mutableListOf<ActivityController<out Activity>>()

    /** As the app does: the module is built over the current activity, here the module's TestActivity. */
    @Before
    fun setUp() {
        server.start()
        // On a device, building the first WebView allows CookieSyncManager.getInstance(); Robolectric's WebView does not.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication())
        // The host is fully set up (created, started, resumed) before the handler is given it as
        // its context.
        host = Robolectric.buildActivity(TestActivity::class.java).setup()
        handler = WebviewRequestEventHandler(host.get(), bus)
        // The CallerModule gathers the replies in caller.replies, which results() and most
        // assertions read.
        caller = CallerModule().also { bus.register(it) }
    }

    /** EventBus outlives a test: the controllers, which register themselves, and the windows are dropped here. */
    @After
    fun tearDown() {
        // Each lifecycle chain is wrapped in runCatching so that one failing call, such as on a
        // window a test already closed, does not stop the rest of teardown.
        windows.forEach { runCatching { it.pause().stop().destroy() } }
        runCatching { host.pause().stop().destroy() }
        bus.unregisterAllModules()
        // The manager and its controller map are private fields read by reflection, so renaming
        // either field makes teardown throw NoSuchFieldException.
        val manager = WebviewRequestEventHandler::class.java.getDeclaredField("pgWebviewManager").also { it.isAccessible = true }.get(handler)
        @Suppress("UNCHECKED_CAST")
        val controllers = PGWebviewManager::class.java.getDeclaredField("webviewControllerMap").also { it.isAccessible = true }.get(manager) as Map<String, Any>
        // Filtering by isRegistered skips controllers that are already off the bus, so each one is
        // removed from the process-wide default bus once and the next test starts without it.
        controllers.values.filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) }
        server.shutdown()
    }

    /** Unity and React Native post from their own threads while the main thread runs the windows. */
    private fun fromCallerThread(block: () -> Unit) {
        // Holds the background thread's failure so it can be rethrown on the test thread, where
        // JUnit reports it.
        var error: Throwable? = null
        val thread = Thread { try { block() } catch (e: Throwable) { error = e } }
        thread.start()
        // The main looper is idled in 5 ms steps while the thread runs, so main-thread work the
        // handler posts gets run even while the block waits on it; a plain join would leave that
        // work unrun until the thread ended.
        while (thread.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            thread.join(5)
        }
        // A final idle runs any tasks posted just before the thread finished.
        shadowOf(Looper.getMainLooper()).idle()
        error?.let { throw it }
    }

    /**
     * The third EventInfo names where replies go; callbackType picks the receiver, "caller" by
     * default and "client" in the logging test.
     */
    private fun request(name: String, payload: JSONObject, callbackType: String = "caller") =
        PGEvent(EventInfo(name, "webview"), payload.toString(), EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType))

    /**
     * The passed JSONObject is changed in place: id and action are put into it before it is
     * posted.
     */
    private fun send(name: String, id: String, fields: JSONObject = JSONObject()) =
        fromCallerThread { bus.postEvent(request(name, fields.put("id", id).put("action", name))) }

    /** The CREATE payload as WebviewOperation.createWebView builds it. */
    private fun create(id: String, type: String, url: String, metaData: JSONObject = JSONObject(), posX: Int = 0, posY: Int = 0,
                       width: Int = 0, height: Int = 0, callbackType: String = "caller") {
        // Every field of the payload is filled. The WebViewConfiguration is serialized by Gson and
        // parsed back into a JSONObject so it nests as an object, while metaData and
        // responseCallBack nest as strings.
        val payload = JSONObject().put("id", id).put("action", "CREATE").put("url", url)
            .put("posX", posX).put("posY", posY).put("width", width).put("height", height)
            .put("webviewType", type).put("isBackGroundTransparent", false).put("orientation", "landscape")
            .put("responseCallBack", Gson().toJson(EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)))
            .put("metaData", metaData.toString())
            .put("webViewConfiguration", JSONObject(Gson().toJson(WebViewConfiguration())))
        fromCallerThread { bus.postEvent(request("CREATE", payload)) }
    }

    /** The "result" of each reply: eventType, webviewId and extraPayload. */
    private fun results() = caller.replies.map { JSONObject(JSONObject(it.payloadInfo).getString("result")) }

    /**
     * Event types of one webview's replies in arrival order; replies without a webviewId give an
     * empty string and are dropped.
     */
    private fun eventTypes(id: String) = results().filter { it.optString("webviewId") == id }.map { it.getString("eventType") }

    /**
     * Throws NoSuchElementException when no reply of that type has arrived, so a missing reply
     * fails the test.
     */
    private fun lastResult(eventType: String) = results().last { it.getString("eventType") == eventType }

    /**
     * Takes the next Intent the application was asked to start, checks that it targets T, and
     * builds T with that Intent so the activity sees the handler's extras.
     */
    private inline fun <reified T : Activity> startWindow(): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().also { windows.add(it) }.get()
    }

    /**
     * WINDOW webviews are added over the host rather than in an activity of their own, so they are
     * found among the direct children of the host's content frame.
     */
    private fun windowWebViews() =
        host.get().findViewById<FrameLayout>(android.R.id.content)!!.let { content -> (0 until content.childCount).map { content.getChildAt(it) } }
            .filterIsInstance<WindowWebView>()

    @Test
    fun fullscreenCreateStartsItsActivityAndLoadsTheUrl() {
        val url = server.url("/page").toString()
        create("f1", "FULLSCREEN", url)

        val activity = startWindow<FullscreenWebviewActivity>()

        // The shadow records the last loadUrl argument, which must be the CREATE url.
        assertEquals(url, shadowOf(activity.webview).lastLoadedUrl)
        // Only the first two replies are compared, so later ones such as page-load events do not
        // affect the check.
        assertEquals(listOf("ON_CREATE", "CREATED"), eventTypes("f1").take(2))
    }

    @Test
    fun popupCreateShowsTheOverlayAtItsSize() {
        create("p1", "POPUP", server.url("/page").toString(), width = 90, height = 90)

        val activity = startWindow<OverlayWebviewActivity>()

        val overlay = activity.findViewById<ViewGroup>(R.id.linearpopup)!!
        // The width of 90 is a percentage of the display width, computed with integer division: on
        // a 320-pixel-wide display the overlay is 90 * 320 / 100 = 288 pixels.
        assertEquals(90 * activity.windowManager.defaultDisplay.width / 100, overlay.layoutParams.width)
        // The WebView must be the direct child of overlayLinearPopup, not of the outer
        // linearpopup.
        assertSame(activity.findViewById<View>(R.id.overlayLinearPopup), activity.webview.parent)
        assertTrue("CREATED" in eventTypes("p1"))

        // The overlay shows once its first page has loaded (the page's own script loads keep Robolectric's
        // automatic page callbacks off here, so the engine's callback is made by hand).
        val next = server.url("/next").toString()
        send("LOADURL", "p1", JSONObject().put("url", next))
        assertEquals(next, shadowOf(activity.webview).lastLoadedUrl)
        // Calling the client's onPageFinished by hand stands in for the engine finishing the load
        // of the next page.
        shadowOf(activity.webview).webViewClient.onPageFinished(activity.webview, next)
        assertEquals(View.VISIBLE, overlay.visibility)
        // LOADED must be the newest reply, the one produced by that onPageFinished.
        assertEquals("LOADED", eventTypes("p1").last())
    }

    @Test
    fun minMaxCreateShowsTheDialogAndMinimizesAndMaximizes() {
        create("m1", "MIN_MAX_POPUP", server.url("/page").toString())

        @Suppress("DEPRECATION")
        val fragment = host.get().fragmentManager.findFragmentByTag("OverlayMinMaxFragment") as OverlayMinMaxFragment
        assertTrue(fragment.dialog!!.isShowing)
        assertTrue("CREATED" in eventTypes("m1"))

        send("MINIMIZE", "m1")
        // MINIMIZE hides the dialog without removing the fragment: the same instance is checked
        // again after MAXIMIZE.
        assertFalse(fragment.dialog!!.isShowing)
        send("MAXIMIZE", "m1")
        assertTrue(fragment.dialog!!.isShowing)
        // Keeping only types ending in IZED leaves MINIMIZED and MAXIMIZED, which must arrive in
        // request order.
        assertEquals(listOf("MINIMIZED", "MAXIMIZED"), eventTypes("m1").filter { it.endsWith("IZED") })
    }

    @Test
    fun windowCreatePlacesAHiddenWebviewOverTheActivityWithTheCallersJsInterface() {
        val jsInterface = object : WebJsCommInterface {
            override fun sendBackButtonEvent(webview: PGWebView) {}
        }
        // The entry is keyed by the webview id and added before CREATE, so it is there when the
        // webview is built.
        WebviewRequestEventHandler.addJsInterfaceEntry("w1", listOf(JsInterfaceHolder("Android", jsInterface)))
        val display = WebviewUtil.getDisplayWidth(host.get()) to WebviewUtil.getDisplayHeight(host.get())
        // The canvas is given long side first, matching the landscape orientation in the payload,
        // so width, height and posX come through unscaled.
        val (deviceWidth, deviceHeight) = maxOf(display.first, display.second) to minOf(display.first, display.second)
        val canvas = JSONObject().put("unityCanvasWidth", deviceWidth).put("unityCanvasHeight", deviceHeight)

        create("w1", "WINDOW", server.url("/page").toString(), canvas, posX = 10, posY = 20, width = 200, height = 100)

        val webView = windowWebViews().single()
        assertEquals(View.INVISIBLE, webView.visibility)
        assertEquals(server.url("/page").toString(), shadowOf(webView).lastLoadedUrl)
        assertSame(jsInterface, shadowOf(webView).getJavascriptInterface("Android"))
        // Unity's y counts up from the bottom of the canvas.
        val params = webView.layoutParams as FrameLayout.LayoutParams
        // The canvas y is flipped: posY 20 plus height 100 is 120 from the bottom, so topMargin is
        // deviceHeight - 120; for example, a deviceHeight of 320 gives 200.
        assertEquals(listOf(10, deviceHeight - 120, 200, 100), listOf(params.leftMargin, params.topMargin, params.width, params.height))
        assertTrue("CREATED" in eventTypes("w1"))
    }

    @Test
    fun createTellsTheCallerTestActivityWhichLogsIt() {
        // Clears older log lines so that only this CREATE's can match.
        ShadowLog.clear()
        // With callbackType "client" the reply goes to TestActivity, which logs it, rather than to
        // the CallerModule.
        create("t1", "WINDOW", server.url("/page").toString(), callbackType = "client")

        assertTrue(ShadowLog.getLogsForTag("TestActivity").any { it.msg.contains("Payload is") && it.msg.contains("CREATED") })
    }

    @Test
    fun loadUrlLoadsTheLocalPageAndRepliesLoaded() {
        create("w1", "WINDOW", server.url("/first").toString())
        val webView = windowWebViews().single()
        // The first page's client callbacks run before LOADURL, so the webview has finished
        // loading when the new URL arrives.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()

        val url = server.url("/second").toString()
        send("LOADURL", "w1", JSONObject().put("url", url))

        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals("0", shadowOf(webView).lastAdditionalHttpHeaders["cs_avail"])
        assertEquals(url, lastResult("LOADED").getJSONObject("extraPayload").getString("url"))
    }

    @Test
    fun operationsReachOnlyTheWebviewTheyName() {
        create("w1", "WINDOW", server.url("/one").toString())
        create("w2", "WINDOW", server.url("/two").toString())
        // The destructuring relies on the frame's children being in creation order: one is w1 and
        // two is w2.
        val (one, two) = windowWebViews()
        // Two history entries make canGoBack true for w2 when GOBACK arrives.
        listOf("/two", "/three").forEach { shadowOf(two).pushEntryToHistory(server.url(it).toString()) }

        send("LOADHTML", "w2", JSONObject().put("url", server.url("/").toString()).put("html", "<p>hi</p>"))
        send("EXECUTESCRIPT", "w2", JSONObject().put("script", "go()"))
        send("RELOAD", "w2")
        send("GOBACK", "w2")

        assertEquals("<p>hi</p>", shadowOf(two).lastLoadDataWithBaseURL.data)
        // EXECUTESCRIPT reaches the webview as a javascript: URL load, so it shows up as
        // lastLoadedUrl.
        assertEquals("javascript:go()", shadowOf(two).lastLoadedUrl)
        assertEquals(1, shadowOf(two).reloadInvocations)
        assertEquals(1, shadowOf(two).goBackInvocations)
        // w1 must still show its own first URL and no reload or goBack calls.
        assertEquals(server.url("/one").toString(), shadowOf(one).lastLoadedUrl)
        assertEquals(0, shadowOf(one).reloadInvocations + shadowOf(one).goBackInvocations)
    }

    @Test
    fun canGoBackIsAnsweredAsAnEventAndSynchronously() {
        create("w1", "WINDOW", server.url("/one").toString())
        val webView: WebView = windowWebViews().single()

        send("CANGOBACK", "w1")
        // A fresh webview with no pushed history answers false.
        assertFalse(lastResult("CANGOBACK").getJSONObject("extraPayload").getBoolean("value"))

        shadowOf(webView).pushEntryToHistory(server.url("/one").toString())
        shadowOf(webView).pushEntryToHistory(server.url("/two").toString())
        var reply: PGEvent? = null
        // postEventSync hands the reply back directly. It is called off the main thread so that
        // fromCallerThread can idle the looper for the handler's main-thread work.
        fromCallerThread { reply = bus.postEventSync(request("CANGOBACK", JSONObject().put("id", "w1"))) }

        val answer = JSONObject(reply!!.payloadInfo)
        assertTrue(answer.getBoolean("isSuccess"))
        // The sync reply carries canGoBack inside a JSON string under result, unlike the async
        // reply's extraPayload.value.
        assertTrue(JSONObject(answer.getString("result")).getBoolean("canGoBack"))
    }

    @Test
    fun popupFileChooserHandsTheCameraAContentUri() {
        create("p1", "POPUP", server.url("/page").toString(), width = 90, height = 90)
        val activity = startWindow<OverlayWebviewActivity>()
        // As on a device with a camera app and the public Pictures folder, which lies in external storage
        // (Robolectric keeps the two apart).
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.camera.example"; name = "Camera" } })
        // This runs before mkdirs, so the Pictures folder is created under the new external
        // storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs()

        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // A true return means the chromeClient has taken the file chooser request.
        assertTrue(shadowOf(activity.webview).webChromeClient.onShowFileChooser(activity.webview, {}, params))

        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        // The camera intent travels as the chooser's only initial intent.
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        // The camera must be given a content: URI for its output, so a file: URI fails here.
        assertEquals("content", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.scheme)
    }

    @Test
    fun closeFinishesThePopupAndRepliesClosed() {
        create("p1", "POPUP", server.url("/page").toString(), width = 90, height = 90)
        val activity = startWindow<OverlayWebviewActivity>()

        send("CLOSE", "p1", JSONObject().put("metaData", "{}"))
        // Idling for a second also runs delayed main-thread tasks scheduled while the window
        // closes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        assertTrue(activity.isFinishing)
        assertEquals("CLOSED", eventTypes("p1").last())
    }

    @Test
    fun closingTheTopPopupLeavesThePopupBelowItOpen() {
        create("p1", "POPUP", server.url("/one").toString(), width = 90, height = 90)
        val below = startWindow<OverlayWebviewActivity>()
        create("p2", "POPUP", server.url("/two").toString(), width = 90, height = 90)
        val top = startWindow<OverlayWebviewActivity>()

        send("CLOSE", "p2", JSONObject().put("metaData", "{}"))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        assertTrue(top.isFinishing)
        // Each CLOSE must finish only the activity whose webview id it names.
        assertFalse("a CLOSE for p2 closed p1 too", below.isFinishing)
    }

    @Test
    fun setVisibilityAndSetPositionChangeTheWindowView() {
        create("w1", "WINDOW", server.url("/page").toString())
        val webView = windowWebViews().single()

        send("SETVISIBILITY", "w1", JSONObject().put("visibility", true))
        // With isScaleRequired false the numbers apply as given and top-down: posY 40 becomes
        // topMargin 40, with no bottom-up flip as at CREATE.
        send("SETPOSITION", "w1", JSONObject().put("posX", 30).put("posY", 40).put("width", 300).put("height", 150).put("isScaleRequired", false))

        assertEquals(View.VISIBLE, webView.visibility)
        val params = webView.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(30, 40, 300, 150), listOf(params.leftMargin, params.topMargin, params.width, params.height))
        // The SETCONTENTSIZEFINISH reply reports maxWidth equal to the new width.
        assertEquals(300, lastResult("SETCONTENTSIZEFINISH").getJSONObject("extraPayload").getInt("maxWidth"))
    }

    @Test
    fun unknownWebviewIdGetsNoWindowAndAnswersCannotGoBack() {
        send("LOADURL", "nobody", JSONObject().put("url", server.url("/page").toString()))
        // An id with no webview gets no reply at all to LOADURL.
        assertTrue(caller.replies.isEmpty())

        var reply: PGEvent? = null
        fromCallerThread { reply = bus.postEventSync(request("CANGOBACK", JSONObject().put("id", "nobody"))) }
        // The sync CANGOBACK still answers for an unknown id, with false.
        assertFalse(JSONObject(JSONObject(reply!!.payloadInfo).getString("result")).getBoolean("canGoBack"))
    }

    @Test
    fun createWithAnUnknownTypeOrWithoutAnActivityRepliesLoadError() {
        create("x1", "TELEPORT", server.url("/page").toString())
        assertEquals("PGWebview Exception - Incorrect webviewType option provided.",
            lastResult("LOADERROR").getJSONObject("extraPayload").getString("errorMsg"))

        // With no current activity the app builds the module over its application context.
        handler.unregisterModule()
        WebviewRequestEventHandler(RuntimeEnvironment.getApplication(), bus)
        create("x2", "WINDOW", server.url("/page").toString())
        assertEquals("PGWebview Exception - Activity context required.",
            lastResult("LOADERROR").getJSONObject("extraPayload").getString("errorMsg"))
    }
}
