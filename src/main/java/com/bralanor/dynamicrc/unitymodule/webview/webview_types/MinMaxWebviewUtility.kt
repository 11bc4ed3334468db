/*
 * Drives a minimizable overlay web view and reports its open, minimized and closed states back
 * over the event interface. setupCommInterface stores the webview id and event interface and
 * registers a JS bridge. launchJourney then builds the load URL, a performance trace and a
 * WebviewOperation that creates the view. Lifecycle callbacks from that view either only log or
 * send a unity_native_callback event. A floating action head is kept in the actionHead field.
 * Minimizing shows it, tapping it maximizes, and maximize, destroy and hideActionHead dismiss it
 * and clear the field.
 */
package com.bralanor.dynamicrc.unitymodule.webview.webview_types

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebviewOperation
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.model.webview.MinMaxActionHead
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgwebview.custom.WebJsCommInterface as BaseJSCallBackInterface
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewUtility
import com.bralanor.dynamicrc.unitymodule.webview.handler.JsInterfaceHandler
import com.bralanor.dynamicrc.unitymodule.webview.handler.factory.WebviewHandlerFactory
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.communication.WebviewRequestEventHandler
import com.bralanor.pgwebview.communication.external.eventbus.events.JsInterfaceHolder
import com.bralanor.pgwebview.custom.PGWebView
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.FirebasePerformance
import org.json.JSONObject
import java.net.URI
import java.net.URISyntaxException

class MinMaxWebviewUtility: BaseWebviewUtility(), BaseJSCallBackInterface {
    private val TAG = "MinMaxJourney"

    /**
     * Stores the id and event interface in base-class fields that every later callback reads
     * through eventCommInterface. It also registers a JsInterfaceHandler wrapping this object
     * under the JS name "Android", keyed by webviewId.
     */
    override fun setupCommInterface(webviewId: String, commInterface: ComplexLayerCommInterface) {
        super.eventCommInterface = commInterface
        super.webviewId = webviewId

        val jsInterfaceList = ArrayList<JsInterfaceHolder>()
        val jsInterface = JsInterfaceHandler(this)
        jsInterfaceList.add(JsInterfaceHolder("Android", jsInterface))
        WebviewRequestEventHandler.addJsInterfaceEntry(webviewId, jsInterfaceList)
    }

    override fun launchJourney(
        webviewId: String,
        left: Int,
        top: Int,
        width: Int,
        height: Int,
        url: String,
        webviewType: String,
        bottomLoader: Boolean,
        orientationInfo: String,
        metaDataJson: JSONObject
    ) {
        // The handler must exist before createWebView below. If it were left unset, every later ?.
        // call on it, including maximize and close, would quietly do nothing.
        webViewOperationHandler = WebviewOperation(webviewId, eventCommInterface)

        // This must run first, because the trace name and createWebView both read webLoadUrl,
        // which this call sets.
        setupWebViewUrl(url)

        FirebasePerformance.getInstance()
        // The trace is named after the endpoint of the resolved URL. It is only created here:
        // onPageStarted starts it and onPageFinished stops it.
        mPerformanceTrace = Trace.create(getUrlEndPoint(webLoadUrl))

        webViewOperationHandler?.createWebView(
            webLoadUrl,
            left,
            top,
            width,
            height,
            "MIN_MAX_POPUP",
            null,
            bottomLoader,
            orientationInfo,
            null,
            mWebViewConfiguration
        )

        Logger.i(TAG,"launchJourney :: Loading Url is :: $webLoadUrl")
    }

    override fun onRestart(webviewId: String) {
        Logger.e(TAG,"onRestart :: WebviewId is :: $webviewId")
    }

    override fun onPause(webviewId: String) {
        Logger.e(TAG,"onPause :: Webview Id is $webviewId")
    }

    override fun onCanGoForward(webviewId: String, canGoForward: Boolean) {
        Logger.e(TAG,"onCanGoForward :: Webview Id is $webviewId")
    }

    /**
     * Resets the isAddCashInProgress runtime flag and sends the same "acgtw-close" click-stream
     * event as closeMinMaxOverlay. Unlike that method, it does not call closeWebview.
     */
    override fun onWebviewCrashed(webviewId: String, url: String) {
        Logger.e(TAG,"onWebviewCrashed :: WebviewId is :: $webviewId :: Crashing url is :: $url")
        CrashlyticsUtility.logError("MinMax Webview Crashed for url :: $url")
        CrashlyticsUtility.logException(
            Exception("MinMax Webview :: onRenderProcessGone :: Stopping WebView for Url :: $url")
        )
        KrakenApplication.updateRuntimeVar("isAddCashInProgress", false)
        AnalyticsUtil.sendAnalyticsEvent(
            "clickStreamData",
            AnalyticsUtil.createAnalyticsPayload(
                NativeUtil.getStringifyJson(
                    "gtm.click", null, null, null, null,
                    "acgtw-close", null, null, null, "/player/gametable"
                )
            )
        )
    }

    /**
     * Removes any floating head first, then tells the listener the overlay closed. The payload is
     * {"isSuccess":true,"result":""}, the same one closeOverlay sends.
     */
    override fun onDestroy(webviewId: String) {
        Logger.i(TAG,"onDestroy :: Webview Id is $webviewId")
        hideActionHead()

        eventCommInterface?.let {
            val sourceName = "onOverlayClosed"

            it.onRouterResponse(
                PGEvent(
                    EventInfo(
                        sourceName,
                        "unity_native_callback"
                    ),
                    JSONObject().apply {
                        put("isSuccess", true)
                        put("result", "")
                    }.toString()
                    ,
                    EventInfo(
                        "unity_native_callback",
                        "unity_native_callback"
                    )
                ),
                scheduleOnMainThread = true
            )
        }
    }

    override fun onFinish(webviewId: String) {
        Logger.i(TAG,"onFinish :: Webview Id is $webviewId")
        // Drops the manager registered for this id from WebviewHandlerFactory, so later lookups by
        // this id find nothing.
        WebviewHandlerFactory.removeManager(webviewId)
    }

    /**
     * Reports the overlay as open. The result is a JSON string nested inside the outer JSON,
     * giving {"isSuccess":true,"result":"{\"isOverlayOpen\":true}"}. onMaximized and onMinimized
     * use the same shape.
     */
    override fun onCreate(webviewId: String) {
        Logger.e(TAG,"onCreate :: Webview Id is :: $webviewId")

        eventCommInterface?.let {
            it.onRouterResponse(
                PGEvent(
                    EventInfo(
                        "isOverlayOpen",
                        "unity_native_callback"
                    ),
                    JSONObject().apply {
                        put("isSuccess", true)
                        put("result",
                            JSONObject().apply {
                                put("isOverlayOpen", true)
                            }.toString()
                        )
                    }.toString()
                    ,
                    EventInfo(
                        "unity_native_callback",
                        "unity_native_callback"
                    )
                ),
                scheduleOnMainThread = true
            )
        }
    }

    override fun onResume(webviewId: String) {
        Logger.e(TAG,"onResume :: Webview Id is $webviewId")
    }

    override fun onPageStarted(webviewId: String, url: String) {
        Logger.i(TAG,"onPageStarted :: Webview Id is $webviewId :: Url is $url")
        // Uses ?. because mPerformanceTrace is only set in launchJourney. Before that call,
        // nothing is started.
        mPerformanceTrace?.start()
    }

    override fun onReceivedError(webviewId: String, errorCode: Int, description: String, failingUrl: String) {
        Logger.e(TAG,"onReceivedError :: Webview ID is $webviewId :: Error Code is $errorCode")
    }

    override fun onPageFinished(webviewId: String, url: String) {
        Logger.i(TAG,"onPageFinished :: Webview Id is $webviewId :: Url is $url")
        mPerformanceTrace?.stop()
    }

    override fun shouldInterceptRequest(webviewId: String, url: String) {
        Logger.i(TAG,"shouldInterceptRequest :: Webview Id is $webviewId :: Url is :: $url")
    }

    override fun shouldOverrideUrlLoading(webviewId: String, url: String) {
        Logger.i(TAG,"shouldOverrideUrlLoading :: Webview Id is $webviewId")
    }

    override fun onBackPress(webviewId: String) {
        Logger.e(TAG,"onBackPress :: Webview Id is :: $webviewId")
    }

    override fun onActivityResult(
        webviewId: String,
        url: String,
        requestCode: Int,
        resultCode: Int,
        intentDataInJSON: String
    ) {
        Logger.i(TAG,"onActivityResult :: Webview Id is $webviewId")
    }

    /**
     * Sends isOverlayOpen=true, then dismisses the floating head shown while minimized. This
     * undoes onMinimized.
     */
    override fun onMaximized(webviewId: String) {
        Logger.e(TAG,"onMaximized :: Webview Id is $webviewId")

        eventCommInterface?.let {
            it.onRouterResponse(
                PGEvent(
                    EventInfo(
                        "isOverlayOpen",
                        "unity_native_callback"
                    ),
                    JSONObject().apply {
                        put("isSuccess", true)
                        put("result",
                            JSONObject().apply {
                                put("isOverlayOpen", true)
                            }.toString()
                        )
                    }.toString()
                    ,
                    EventInfo(
                        "unity_native_callback",
                        "unity_native_callback"
                    )
                ),
                scheduleOnMainThread = true
            )
        }

        hideActionHead()
    }

    override fun onCanGoBack(webviewId: String, canGoBack: Boolean) {
        Logger.e(TAG,"onCanGoBack :: Webview Id is :: $webviewId")
    }

    /**
     * Sends isOverlayOpen=false, shows the floating head that the user taps to restore the view,
     * and logs an "acgtw-minimize-button" click-stream event.
     */
    override fun onMinimized(webviewId: String) {
        Logger.e(TAG,"onMinimized :: Webview Id is $webviewId")

        eventCommInterface?.let {
            it.onRouterResponse(
                PGEvent(
                    EventInfo(
                        "isOverlayOpen",
                        "unity_native_callback"
                    ),
                    JSONObject().apply {
                        put("isSuccess", true)
                        put("result",
                            JSONObject().apply {
                                put("isOverlayOpen", false)
                            }.toString()
                        )
                    }.toString()
                    ,
                    EventInfo(
                        "unity_native_callback",
                        "unity_native_callback"
                    )
                ),
                scheduleOnMainThread = true
            )
        }

        // If a head is already shown, this call does nothing, so repeated minimize callbacks never
        // stack a second head.
        showActionHead()

        AnalyticsUtil.sendAnalyticsEvent(
            "clickStreamData",
            AnalyticsUtil.createAnalyticsPayload(
                NativeUtil.getStringifyJson(
                    "gtm.click", null, null, null, null,
                    "acgtw-minimize-button", null, null, null, "/player/gametable"
                )
            )
        )
    }

    override fun onResponseFromNative(pgEvent: PGEvent) {
        Logger.e(TAG,"onResponseFromNative :: Got Response from Native :: PgEvent is $pgEvent")
    }

    override fun sendBackButtonEvent(webview: PGWebView) {
        Logger.i(TAG,"sendBackButtonEvent :: Webview Id is :: $webview")
    }

    /**
     * Precondition: a current activity must exist. The !! below throws a NullPointerException when
     * getCurrentActivity returns null.
     */
    private fun showActionHead() {
        if (actionHead != null) return

        val activity = KrakenApplication.getCurrentActivity()!!
        actionHead = MinMaxActionHead(activity, R.drawable.minimize_icon)
        actionHead?.show(ActionHeadClickedListener())
    }

    /**
     * Non-null only while a floating head is on screen. showActionHead sets it, and hideActionHead
     * dismisses the head and sets it back to null.
     */
    private var actionHead: MinMaxActionHead? = null

    // Relative paths are resolved against the base url; known absolute hosts are loaded as given.
    private fun setupWebViewUrl(loadUrl: String) {
        // Drops a single leading "/" so the relative path joins baseUrl without a doubled slash.
        // For example, "/wallet/add" becomes "wallet/add", which becomes baseUrl + "wallet/add".
        // The isNotEmpty guard keeps substring(0,1) from throwing on "". An empty URL then has no
        // scheme, so webLoadUrl becomes baseUrl alone.
        var mUrl = loadUrl
        if(mUrl.isNotEmpty()) {
            val si = mUrl.substring(0,1)
            if(si == "/")
                mUrl = mUrl.substring(1)
        }

        webLoadUrl= if(isKnownAbsoluteUrl(mUrl))
            mUrl
        else
            baseUrl + mUrl

        // Sets the isAddCashGT flag inherited from the base class every time a URL is prepared.
        isAddCashGT = true
    }

    /**
     * Accepts only URLs that parse, use an http or https scheme, and have a host equal to one of
     * the three listed domains or ending in "." plus one of them. The dot keeps a host that merely
     * ends with a listed name, without the dot boundary, from matching. A parse failure, a missing
     * scheme (as in any relative path), a missing host or another scheme all return false. In
     * those cases the caller prefixes baseUrl.
     */
    private fun isKnownAbsoluteUrl(url: String): Boolean {
        val uri = try { URI(url) } catch (e: URISyntaxException) { return false }
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "http" && scheme != "https") return false
        val host = uri.host?.lowercase() ?: return false
        return host == "my11circle.com" || host.endsWith(".my11circle.com") ||
            host == "bralanor.com" || host.endsWith(".bralanor.com") ||
            host == "rummycircle.com" || host.endsWith(".rummycircle.com")
    }

    /**
     * An inner class so the callback can reach this instance's webViewOperationHandler. Tapping
     * the head requests a maximize and logs "acgtw-maximize-button". The head itself is not
     * removed here; onMaximized dismisses it.
     */
    inner class ActionHeadClickedListener : MinMaxActionHead.EventListener {
        override fun onChatHeadClicked(actionHead: MinMaxActionHead) {
            maximizeWebView()
            AnalyticsUtil.sendAnalyticsEvent(
                "clickStreamData",
                AnalyticsUtil.createAnalyticsPayload(
                    NativeUtil.getStringifyJson(
                        "gtm.click", null, null, null, null,
                        "acgtw-maximize-button", null, null, null, "/player/gametable"
                    )
                )
            )
        }
    }

    private fun maximizeWebView() {
        webViewOperationHandler?.maximizeWebview()
    }

    /**
     * Clears the isAddCashInProgress runtime flag before asking the handler to close the view,
     * then logs an "acgtw-close" click-stream event.
     */
    private fun closeMinMaxOverlay() {
        KrakenApplication.updateRuntimeVar("isAddCashInProgress", false)
        webViewOperationHandler?.closeWebview()
        AnalyticsUtil.sendAnalyticsEvent(
            "clickStreamData",
            AnalyticsUtil.createAnalyticsPayload(
                NativeUtil.getStringifyJson(
                    "gtm.click", null, null, null, null,
                    "acgtw-close", null, null, null, "/player/gametable"
                )
            )
        )
    }

    /**
     * Its log labels this as a JavaScript interface entry point. It closes the view and then sends
     * onOverlayClosed with the same payload onDestroy uses.
     */
    fun closeOverlay() {
        Logger.i(TAG,"closeOverlay :: JavascriptInterface Method called")
        closeMinMaxOverlay()

        val sourceName = "onOverlayClosed"

        eventCommInterface?.let {
            it.onRouterResponse(
                PGEvent(
                    EventInfo(
                        sourceName,
                        "unity_native_callback"
                    ),
                    JSONObject().apply {
                        put("isSuccess", true)
                        put("result", "")
                    }.toString()
                    ,
                    EventInfo(
                        "unity_native_callback",
                        "unity_native_callback"
                    )
                ),
                scheduleOnMainThread = true
            )
        }
    }

    /**
     * Dismissal runs on the UI thread of the current activity. If there is no activity, the block
     * never runs and actionHead stays set.
     */
    fun hideActionHead() {
        KrakenApplication.getCurrentActivity()?.runOnUiThread { 
            actionHead?.let { 
                it.dismiss()
                actionHead = null
            }
        }
    }
}
