/*
 * Shows one overlay web view for the game and answers its lifecycle callbacks. launchJourney reads
 * a metadata JSON and picks a mode: full screen, tutorial, a normal overlay driven by a nested
 * "data" object, or an HTML-content overlay (IS_EDO_PLO_OVERLAY) when "data" is absent. It then
 * resolves the url and asks a WebviewOperation to create the view. The page callbacks that follow
 * share webLoadUrl, count, the overlay flags and a main-looper timeout to inject scripts, send
 * click-stream analytics and close the overlay. setupCommInterface and then launchJourney must run
 * first, because together they supply the comm interface and the operation handler that every
 * later call goes through.
 */
package com.bralanor.dynamicrc.unitymodule.webview.webview_types

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebViewHelper
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebviewOperation
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.model.webview.URLType
import com.bralanor.coregame.common.utility.Constants.WebViews
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.pgwebview.custom.WebJsCommInterface as BaseJSCallBackInterface
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewUtility
import com.bralanor.dynamicrc.unitymodule.webview.handler.JsInterfaceHandler
import com.bralanor.dynamicrc.unitymodule.webview.handler.factory.WebviewHandlerFactory
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.communication.WebviewRequestEventHandler
import com.bralanor.pgwebview.communication.external.eventbus.events.JsInterfaceHolder
import com.bralanor.pgwebview.custom.PGWebView
import com.bralanor.pgwebview.models.WebViewConfiguration
import com.google.firebase.perf.metrics.Trace

import java.util.Locale

import com.google.firebase.perf.FirebasePerformance

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as both the base web view utility and the JS callback interface, so the
 * JsInterfaceHandler objects built in setupCommInterface can route page JavaScript calls back to
 * this instance.
 */
class OverlayWebviewUtility : BaseWebviewUtility(), BaseJSCallBackInterface {
    private val TAG = "OverlayWebviewUtility"

    private var mToastObject:Toast? = null
    private var isFullScreenWebpage = false

    private var deviceBackFrom = ""
    private var appDrivenJS = ""

    /**
     * Becomes true only in fetchOverlayData, when the metadata has no "data" key; after that the
     * page callbacks defer to the base class and onDestroy skips its analytics and flag reset.
     */
    private var IS_EDO_PLO_OVERLAY = false
    /**
     * These class names are read once at construction and go into hideAccessoriesScript;
     * launchJourney re-reads them and replaces a value only when the new one is non-empty.
     */
    private var overlayHeader = RunTimeVarsUtility.getStringRunTimeVar("overlayFrameWorkHeader")
    private var overlayFooter = RunTimeVarsUtility.getStringRunTimeVar("overlayFrameWorkFooter")
    private var overlayBafHeader = RunTimeVarsUtility.getStringRunTimeVar("overlayFrameWorkBAFTitle")
    /**
     * An empty script or analytics url means the matching injection or event is skipped.
     */
    private var hideAccessoriesScript = ""
    private var closeOverlayUrl = ""
    private var postLoadUrl = ""
    private var preloadUrl = ""
    private var ploHtmlContent = ""
    private var sourceOfInvocation = ""
    private var showCloseButton = true
    /**
     * Defaults used when no size is supplied; fetchOverlayData sets either one to 0 if its resize
     * key is missing, and full-screen journeys force both to 100.
     */
    private var overlayHeight = 85
    private var overlayWidth = 85
    private var mOverlayResizeDataJson = JSONObject()
    private var mOverlayDataJson = JSONObject()
    /**
     * Holds the page-load timeout; removeCallbacksAndMessages(null) in onPageFinished and
     * onDestroy drops every pending post, so a timeout cannot fire after the page loads or the
     * view is gone.
     */
    private val mTimeoutHandler = Handler(Looper.getMainLooper())
    /**
     * When set, launchJourney loads this string as HTML right after creating the view, with
     * webLoadUrl as the base url.
     */
    private var appDrivenOverlayData:String? = null


    /**
     * Receives "NotifierEvent" local broadcasts while registered between onResume and onPause, so
     * other app code can push JavaScript into the page.
     */
    private val mBroadcastRecevier: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = intent.getStringExtra("data")
            Logger.e(TAG, "OnReceive :: Data Key is $data")
            try {
                // The "data" extra must be a JSON object string; a null or malformed value ends in
                // the catch, which logs it and injects nothing.
                val mJsonObject = JSONObject(data)
                if (mJsonObject.has("appDrivenJS")) {
                    val injectScript = mJsonObject.getString("appDrivenJS")
                    webViewOperationHandler?.loadUrlIntoWebview("javascript:$injectScript")
                }
            } catch (e: Exception) {
                CrashlyticsUtility.logException(e)
                Logger.e(TAG, "onReceive :: Got Exception while receiving Broadcast from the Braodcast Receiver")
            }
        }
    }

    /**
     * Built once per instance and passed to createWebView; the last argument supplies the custom
     * user agent from NativeUtil.
     */
    override var mWebViewConfiguration: WebViewConfiguration = WebViewConfiguration(false, false, false, false, false, false, false, false, false, false, false, false, false, true, NativeUtil.getCustomUserAgent())

    override fun setupCommInterface(
        webviewId: String,
        commInterface: ComplexLayerCommInterface
    ) {
        super.eventCommInterface = commInterface
        super.webviewId = webviewId
        // Registers two JavaScript interfaces, "Android" and "InteractiveDemo", each with its own
        // handler bound to this object, under this webview id. It also sets eventCommInterface,
        // which launchJourney hands to WebviewOperation, so it must run before launchJourney.
        val jsInterfaceHoldersList: MutableList<JsInterfaceHolder> = ArrayList()
        var mJsInterfaceHandler = JsInterfaceHandler(this)
        jsInterfaceHoldersList.add(JsInterfaceHolder("Android", mJsInterfaceHandler))

        mJsInterfaceHandler = JsInterfaceHandler(this)
        jsInterfaceHoldersList.add(JsInterfaceHolder("InteractiveDemo", mJsInterfaceHandler))
        WebviewRequestEventHandler.addJsInterfaceEntry(webviewId, jsInterfaceHoldersList)
    }

    override fun onResponseFromNative(payload: PGEvent) {
        Logger.e(TAG, "onResponseFromNative :: Got Response from Native :: Payload is $payload")
    }

    @Throws(JSONException::class)
    override fun launchJourney(
        webviewId: String,
        left: Int,
        top: Int,
        width: Int,
        height: Int,
        url: String,
        webviewType: String,
        isFullScreen: Boolean,
        orientationInfo: String,
        metaDataJson: JSONObject
    ) {
        // Every later webViewOperationHandler?. call does nothing until this assignment has run.
        this.webViewOperationHandler = WebviewOperation(webviewId, eventCommInterface)
        isTutorialWebview = metaDataJson.optBoolean("isTutorialWebview")
        dlSource = metaDataJson.optString("dl_source_of_invocation")
        sourceOfInvocation = metaDataJson.optString("tutorial_source")
        dlScreenType = metaDataJson.optString("screen_type")
        dlInferredUrl = metaDataJson.optString("inferred_url")

        // This is decided before fetchOverlayData because full-screen journeys skip overlay data
        // entirely, which leaves IS_EDO_PLO_OVERLAY false for them.
        isFullScreenWebpage = extractIfFullScreenOverlay(metaDataJson)

        this.mExtraCallbackObject = metaDataJson.optString("EXTRA_CALLBACK_OBJECT")
        this.mExtraCallbackFunction = metaDataJson.optString("EXTRA_CALLBACK_FUNCTION")
        this.mExtraDirection = metaDataJson.optInt("EXTRA_DIRECTION")
        this.mExtraCallbackData = metaDataJson.optString("EXTRA_CALLBACK_DATA")

        if(!isFullScreenWebpage) {
            Logger.d(TAG, "Not a FullScreen Journey journey, fetching Overlay data")
            fetchOverlayData(metaDataJson)
        }

        Logger.e(TAG, "launchJourney :: isFullScreenWebpage :: $isFullScreenWebpage")
        Logger.e(TAG, "launchJourney :: ShowCloseButton :: $showCloseButton")

        // An empty runtime value keeps the value read at construction.
        if (RunTimeVarsUtility.getStringRunTimeVar("overlayFrameWorkHeader").length > 0) {
            overlayHeader = RunTimeVarsUtility.getStringRunTimeVar("overlayFrameWorkHeader")
        }
        if (RunTimeVarsUtility.getStringRunTimeVar("overlayFrameWorkFooter").length > 0) {
            overlayFooter = RunTimeVarsUtility.getStringRunTimeVar("overlayFrameWorkFooter")
        }
        if (RunTimeVarsUtility.getStringRunTimeVar("overlayFrameWorkBAFTitle").length > 0) {
            overlayBafHeader = RunTimeVarsUtility.getStringRunTimeVar("overlayFrameWorkBAFTitle")
        }

        if(isFullScreenWebpage)
        {
            this.overlayHeight = 100
            this.overlayWidth = 100
        }
        // This must come after fetchOverlayData, because the url branch depends on
        // IS_EDO_PLO_OVERLAY. buildHidingScript must also follow, once the class names and
        // ploHtmlContent are final.
        setupWebViewUrl(url)
        buildHidingScript()

        FirebasePerformance.getInstance()
        // The trace is named after the url endpoint; onPageStarted starts it and onPageFinished
        // stops it.
        mPerformanceTrace = Trace.create(getUrlEndPoint(webLoadUrl))

        webViewOperationHandler?.let {
            it.createWebView(webLoadUrl, left, top, overlayHeight, overlayWidth, "POPUP", JSONObject().apply {
                // The close button shows only for non-full-screen overlays that allow it, so a
                // full-screen page sends false whatever showCloseButton holds.
                put("showCloseButton", !isFullScreenWebpage && showCloseButton)
                put("isOverlayAnimationRequired", !isFullScreenWebpage)
                // The flag tells the view to treat this as the HTML-content overlay.
                if(IS_EDO_PLO_OVERLAY){
                    put("isPLOWebview", true)
                }
            }.toString(), isFullScreen || isFullScreenWebpage , orientationInfo, null, mWebViewConfiguration)
        }


        appDrivenOverlayData?.let { data ->
            webViewOperationHandler?.loadDataIntoWebview(webLoadUrl, data, "text/html", "UTF-8")
        }
    }

    /**
     * Runs when the view finishes. It sends the add-cash close click when the current url is an
     * add-cash or secure-pay page, stops listening for broadcasts, stops the Unity loading state
     * if an activity exists, and removes this handler from the factory.
     */
    override fun onFinish(webviewId: String) {
        Logger.i(TAG, "onFinish :: Webview Id is $webviewId")

        val isAddCashUrl = NativeUtil.isAddCashURL(webLoadUrl)
        if(isAddCashUrl || webLoadUrl.contains("showSecurePayPage")) {
            sendClickAnalyticsEvents("lobby/addCash/closeButton")
        }

        if(closeOverlayUrl.isNotEmpty()) {
            sendGameAnalytics(closeOverlayUrl)
        }

        // LocalBroadcastManager ignores a receiver that is not registered, so this is harmless
        // after onPause has already unregistered it.
        LocalBroadcastManager.getInstance(KrakenApplication.getApplicationContext()).unregisterReceiver(mBroadcastRecevier)

        if(KrakenApplication.getCurrentActivity() != null) {
            KrakenUnityBridge.unityGameController.stopLoading()
        }

        WebviewHandlerFactory.removeManager(webviewId)
    }

    @Throws(JSONException::class)
    override fun onDestroy(webviewId: String) {
        Logger.i(TAG, "onDestroy :: Webview Id is $webviewId")
        // Cancels a pending page-load timeout so it cannot call closeOverlayWebview on a destroyed
        // view.
        mTimeoutHandler.removeCallbacksAndMessages(null)

        // The client is told the overlay closed before the early return, so every overlay mode
        // sends this message.
        sendMessageToClient("Native_OverlayClosed", JSONObject().apply {
            put("isSuccess",true)
            put("result", "")
        }.toString())

        // The HTML-content overlay stops here and skips the close analytics, the EDS flag, the
        // add-cash runtime var and the map removal.
        if(IS_EDO_PLO_OVERLAY) {
            return
        }

        if(closeOverlayUrl.isNotEmpty()) {
            sendGameAnalytics(closeOverlayUrl)
        }
        // Turns EDS message processing back on and clears the add-cash-in-progress runtime flag.
        EDSUtility.setProcessMessageFlag(true)
        KrakenApplication.updateRuntimeVar("isAddCashInProgress", false)

        utilityWebviewIdMap.remove(webviewId)
    }


    override fun onMinimized(webviewId: String) {
        Logger.e(TAG, "onMinimized :: Webview Id is $webviewId")
    }

    override fun onResume(webviewId: String) {
        Logger.e(TAG, "onResume :: Webview Id is $webviewId")
        // Tutorial pages get their sound turned back on through the page's tutorial object.
        if (isTutorialWebview) {
            webViewOperationHandler?.loadUrlIntoWebview("javascript:tutorial.soundControl(true);")
        }
        // Registering here and unregistering in onPause means broadcast scripts reach the page
        // only while it is in the foreground.
        LocalBroadcastManager.getInstance(KrakenApplication.getApplicationContext()).registerReceiver(mBroadcastRecevier, IntentFilter("NotifierEvent"))
    }

    override fun onPause(webviewId: String) {
        Logger.e(TAG, "onPause :: Webview Id is $webviewId")
        if (isTutorialWebview) {
            webViewOperationHandler?.loadUrlIntoWebview("javascript:tutorial.soundControl(false);")
        }
        LocalBroadcastManager.getInstance(KrakenApplication.getApplicationContext()).unregisterReceiver(mBroadcastRecevier)
    }

    @Throws(JSONException::class)
    override fun onPageStarted(webviewId: String, url: String) {
        Logger.i(TAG, "onPageStarted :: Webview Id is $webviewId :: Url is $url")
        // The trace starts on every page start, before any of the early returns below.
        mPerformanceTrace?.start()
        // A tutorial view runs the rest of this method only for its first page start; for any
        // other view isTutorialShown does not stop it.
        if (isTutorialWebview && isTutorialShown) {
            return
        }
        isTutorialShown = true

        val currentActivity: Activity? = KrakenApplication.getCurrentActivity()
        // A finishing activity stops the injection and timeout; a null activity does not.
        if(currentActivity != null && currentActivity.isFinishing) return

        if(IS_EDO_PLO_OVERLAY) {
            super.onPageStarted(webviewId, url)
            return
        }

        // The hiding script is injected on each page start, and it waits for DOMContentLoaded
        // itself.
        webViewOperationHandler?.loadUrlIntoWebview(hideAccessoriesScript)
        // BACKGROUND urls show a wait toast, which onPageFinished cancels when it also makes the
        // view visible.
        if (WebViewHelper.getUrlType(url) == URLType.BACKGROUND) {
            showToast()
        }

        // Close the overlay if the page has not finished loading within 30 seconds
        mTimeoutHandler.postDelayed({ onPageTimedOut() }, WebViews.PAGE_LOAD_TIMEOUT)

        // Each page start posts a fresh timeout, so redirects can stack several; onPageFinished
        // removes all of them at once.
        if(preloadUrl.isNotEmpty()) {
            sendGameAnalytics(preloadUrl)
        }

    }

    @Throws(JSONException::class)
    override fun onPageFinished(webviewId: String, url: String) {
        Logger.i(TAG, "onPageFinished :: Webview Id is $webviewId :: Url is $url")
        // The trace stops on every finish, including in HTML-content mode.
        mPerformanceTrace?.stop()

        if(IS_EDO_PLO_OVERLAY) {
            super.onPageFinished(webviewId, url)
            return
        }

        // The deep-link landing event is sent once, for the first finished page only.
        if (isFirstDeepLinkPage) {
            trackDeepLinkLandingEvent("deepLinking/landedOnIntendedScreen", "view_displayed", null, null)
            isFirstDeepLinkPage = false
        }

        mTimeoutHandler.removeCallbacksAndMessages(null)
        // count tallies finished pages; onBackPress uses count > 0 to tell later pages from the
        // first one.
        webLoadUrl = url
        count++
        if(appDrivenJS.isNotEmpty()) {
            webViewOperationHandler?.loadUrlIntoWebview("javascript:$appDrivenJS")
        }
        if(postLoadUrl.isNotEmpty()) {
            sendGameAnalytics(postLoadUrl)
        }
        // hideToast also sets the web view visible.
        if(WebViewHelper.getUrlType(url) == URLType.BACKGROUND) {
            hideToast()
        }
    }

    @Throws(JSONException::class)
    override fun onReceivedError(
        webviewId: String,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        Logger.e(TAG, "onReceivedError :: Webview ID is $webviewId :: Error Code is $errorCode")
        // After an error, a tutorial view is marked as shown, just as after a page start.
        super.onReceivedError(webviewId, errorCode, description, failingUrl)
        if (isTutorialWebview && isTutorialShown) {
            return
        }
        isTutorialShown = true
    }

    @Throws(JSONException::class)
    override fun onCanGoBack(webviewId: String, canGoBack: Boolean) {
        Logger.e(TAG, "onCanGoBack :: Webview Id is :: $webviewId :: CanGoBack :: $canGoBack")
        // The view goes back only when there is history and the current url lacks the rgp_url
        // runtime value; otherwise the overlay closes, with the full-screen callback if that
        // applies.
        if (canGoBack && !webLoadUrl.contains(RunTimeVarsUtility.getStringRunTimeVar("rgp_url"))) {
            webViewOperationHandler?.goBackInWebview()
        } else {
            closeOverlayWebview()
        }
    }

    override fun onCanGoForward(webviewId: String, canGoForward: Boolean) {
        Logger.e(TAG, "onCanGoForward :: Webview Id is $webviewId")
    }

    override fun onRestart(webviewId: String) {
        Logger.e(TAG, "onRestart :: WebviewId is :: $webviewId")
    }

    override fun onCreate(webviewId: String) {
        Logger.e(TAG, "onCreate :: Webview Id is :: $webviewId")
    }

    override fun onMaximized(webviewId: String) {
        Logger.e(TAG, "onMaximized :: Webview Id is $webviewId")
    }

    /**
     * Computes deviceBackFrom for the click-stream metadata and then asks the view whether it can
     * go back; what happens next is decided in onCanGoBack. For example, count 0 with a
     * showAddCashPage url gives "choose_amount_page", and count 2 with showAddCashPage plus
     * AFTERADDCASHPAGE gives "thank_you_page". Any exception closes the overlay.
     */
    override fun onBackPress(webviewId: String) {
        Logger.e(TAG, "onBackPress :: Webview Id is :: $webviewId")
        try {
            deviceBackFrom = if (count > 0) {
                if (webLoadUrl.contains("showAddCashPage") && webLoadUrl.contains("isfirstDepositor@@@true")) {
                    "address_form_page"
                } else if (webLoadUrl.contains("showAddCashPage") && webLoadUrl.contains("AFTERADDCASHPAGE")) {
                    "thank_you_page"
                } else {
                    ""
                }
            } else if (webLoadUrl.contains("showAddCashPage")) {
                "choose_amount_page"
            } else if (webLoadUrl.contains("showSecurePayPage.html")) {
                "select_payment_mode_page"
            } else {
                ""
            }

            // The back press is logged as an add-cash click only on add-cash or secure-pay urls,
            // and deviceBackFrom is set first so the event carries it.
            if (NativeUtil.isAddCashURL(webLoadUrl) || webLoadUrl.contains("showSecurePayPage")) {
                sendClickAnalyticsEvents("lobby/addCash/deviceBackButton")
            }
            webViewOperationHandler?.canGoBack()
        } catch (e: Exception) {
            CrashlyticsUtility.logException(e)
            Logger.e(TAG, "onBackPress :: Issue in Parsing in Overlay Webview Utility :: " + e.message)
            closeOverlayWebview()
        }
    }

    override fun sendBackButtonEvent(webview: PGWebView) {
        Logger.e(TAG, "sendBackButtonEvent :: Clicked")
    }

    @Throws(JSONException::class)
    override fun shouldInterceptRequest(webviewId: String, url: String) {
        Logger.i(TAG, "shouldInterceptRequest :: Webview Id is $webviewId :: Url is :: $url")
        if (url.contains("showSecurePayPage")) {
            webLoadUrl = url
        }
        val mUrlType = WebViewHelper.getUrlType(url)
        if (mUrlType.shouldRemoveAccessories) {
            webViewOperationHandler?.loadUrlIntoWebview(hideAccessoriesScript)
        }
        if (WebViewHelper.getUrlType(url) == URLType.IGNORE) {
            webViewOperationHandler?.closeWebview()
        }
    }

    @Throws(JSONException::class)
    override fun shouldOverrideUrlLoading(webviewId: String, url: String) {
        Logger.i(TAG, "shouldOverrideUrlLoading :: Webview Id is $webviewId :: Url is $url")
        Logger.e(TAG, "shouldOverrideUrlLoading :: Url type is :: " + WebViewHelper.getUrlType(url))
        // An IGNORE url closes the view instead of loading it.
        if (WebViewHelper.getUrlType(url) == URLType.IGNORE) {
            webViewOperationHandler?.closeWebview()
        }
    }

    override fun onActivityResult(webviewId: String, url: String,requestCode: Int,
                                  resultCode: Int, intentDataInJSON: String) {
        Logger.i(TAG, "onActivityResult :: Webview Id is $webviewId")
    }

    override fun onWebviewCrashed(webviewId: String, url: String) {
        Logger.e(TAG, "onWebviewCrashed :: WebviewId is :: $webviewId :: Crashing url is :: $url")
        CrashlyticsUtility.logError("Overlay Webview Crashed for url :: $url")
        CrashlyticsUtility.logException(Exception("Overlay Webview :: onRenderProcessGone :: Stopping WebView for Url :: $url"))
    }

    /**
     * A new toast is made on each call and only the latest is kept, so hideToast cancels just that
     * one.
     */
    private fun showToast() {
        Logger.d(TAG, "showToast")
        mToastObject = Toast.makeText(KrakenApplication.getApplicationContext(), "Please wait...", Toast.LENGTH_SHORT)
        mToastObject?.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        mToastObject?.show()
    }

    @Throws(JSONException::class)
    private fun hideToast() {
        Logger.d(TAG, "hideToast")
        mToastObject?.cancel()
        webViewOperationHandler?.setVisibilityToWebview(true)
    }

    /**
     * Util methods for Overlay Operation
     */
    private fun extractIfFullScreenOverlay(metaDataJson: JSONObject): Boolean {
        if(metaDataJson.has("IS_FULLSCREEN_OVERLAY_WEBPAGE")) {
            val isFullScreenOverlayWebpageStr = metaDataJson.optString("IS_FULLSCREEN_OVERLAY_WEBPAGE")
            val isFullScreenOverlayWebpage = isFullScreenOverlayWebpageStr.lowercase(Locale.ROOT).toBoolean()
            if(isFullScreenOverlayWebpage) {
                return true
            }
        }
        return metaDataJson.optBoolean("IS_SPIN_AND_GO_JOURNEY")
    }

    /**
     * With "data", parses the nested overlay JSON and the resize JSON (which defaults to "{}"),
     * then reads sizes, the close button and the three analytics urls. Without "data", it switches
     * to HTML-content mode. On a parse failure, fields already assigned keep their new values and
     * the rest keep their defaults.
     */
    private fun fetchOverlayData(metaDataJson: JSONObject) {
        try {
            if(metaDataJson.has("data")) {
                mOverlayDataJson = JSONObject(metaDataJson.optString("data"))
                mOverlayResizeDataJson = JSONObject(metaDataJson.optString("overlaySizeData", "{}"))

                if(mOverlayDataJson.has("appDrivenOverlayData")) {
                    appDrivenOverlayData = mOverlayDataJson.optString("appDrivenOverlayData")
                }

                if (mOverlayDataJson.has("appDrivenJS")) {
                    appDrivenJS = mOverlayDataJson.optString("appDrivenJS")
                }

                // For example, overlaySizeData {"OverlayWidth":90} gives a width of 90 and a
                // height of 0.
                overlayWidth = if (mOverlayResizeDataJson.has("OverlayWidth")) mOverlayResizeDataJson.optInt("OverlayWidth") else 0
                overlayHeight = if (mOverlayResizeDataJson.has("OverlayHeight")) mOverlayResizeDataJson.optInt("OverlayHeight") else 0

                showCloseButton = extractShowCloseButton(mOverlayResizeDataJson)

                // A null result from NativeUtil.optString falls back to the default overlay
                // analytics page.
                preloadUrl = NativeUtil.optString(mOverlayDataJson, "startLoadUrl") ?: "overlay/pageloadstart.html"
                postLoadUrl = NativeUtil.optString(mOverlayDataJson, "finishLoadUrl") ?: "overlay/pageloadfinish.html"
                closeOverlayUrl = NativeUtil.optString(mOverlayDataJson, "CloseUrl") ?: "overlay/overlayclose.html"
            } else {
                IS_EDO_PLO_OVERLAY = true
                fetchPLOOverlayData(metaDataJson)
            }
        }catch (e : Exception) {
            CrashlyticsUtility.logException(e)
            Logger.e(TAG, "fetchOverlayData :: Got Exception while parsing Json data :: Exception is " + e.printStackTrace())
        }
    }

    private fun fetchPLOOverlayData(metaDataJson: JSONObject) {
        // Sizes arrive as strings; "70" sets 70, while a missing or non-numeric value keeps the
        // current size, which is 85 by default.
        overlayHeight = metaDataJson.optString("overlayHeight").toIntOrNull() ?: overlayHeight
        overlayWidth = metaDataJson.optString("overlayWidth").toIntOrNull() ?: overlayWidth
        ploHtmlContent = metaDataJson.optString("ploHtmlContent")
        showCloseButton = extractShowCloseButton(metaDataJson)
        Logger.e(TAG, "fetchPLOOverlayData ::  ploHtmlContent is $ploHtmlContent")
        Logger.e(TAG, "showCloseButton ::  showCloseButton is $showCloseButton")
    }

    /**
     * Only an explicit value other than a case-insensitive "true" hides the button, so "false" or
     * "no" gives false, while "TRUE" or a missing key gives true.
     */
    private fun extractShowCloseButton(metaDataJson: JSONObject): Boolean {
        if(metaDataJson.has("showCloseButton")) {
            val showCloseButtonStr = metaDataJson.optString("showCloseButton")
            val closeButton = showCloseButtonStr.lowercase(Locale.ROOT).toBoolean()
            if(!closeButton) {
               return false
            }
        }
        return true
    }

    /**
     * HTML-content mode ignores url and uses the postLoginOverlayPage runtime path; tutorials use
     * gameDemoPage with soi appended. Otherwise a single leading slash is stripped and baseUrl is
     * prefixed unless the url is a known host, so "/lobby/a.html" becomes baseUrl +
     * "lobby/a.html".
     */
    private fun setupWebViewUrl(url: String) {
        if(IS_EDO_PLO_OVERLAY) {
            webLoadUrl = "$baseUrl${RunTimeVarsUtility.getStringRunTimeVar("postLoginOverlayPage")}"
        } else if(isTutorialWebview) {
            IS_EDO_PLO_OVERLAY = false
            webLoadUrl = "$baseUrl${RunTimeVarsUtility.getStringRunTimeVar("gameDemoPage")}&soi=$sourceOfInvocation"
        } else {
            var calculatedURL = url
            if (calculatedURL.isNotEmpty()) {
                // The isNotEmpty check keeps substring(0, 1) from throwing on an empty url.
                val prefix = calculatedURL.substring(0, 1)
                if (prefix == "/") {
                    calculatedURL = calculatedURL.substring(1)
                }
            }
            // Absolute http(s) urls of known hosts are loaded as-is, anything else is relative to the base url
            webLoadUrl = if (isKnownHostUrl(calculatedURL)) {
                calculatedURL
            } else {
                "$baseUrl$calculatedURL"
            }
        }
    }

    /**
     * Relative urls have no scheme and return false. A host must equal one of the listed domains
     * or end with "." plus one of them, so "a.studio.example" matches but "notstudio.example" does
     * not.
     */
    private fun isKnownHostUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        if (scheme != "https" && scheme != "http") {
            return false
        }
        val host = uri.host?.lowercase(Locale.ROOT) ?: return false
        return listOf("fantasyleague.example", "studio.example", "cardroom.example").any { host == it || host.endsWith(".$it") }
    }

    /**
     * Full-screen journeys first return the stored callback data to the client through the extra
     * callback function, then the view closes.
     */
    private fun closeOverlayWebview() {
        Logger.e(TAG, "closeOverlayWebview :: Method called :: isFullScreenWebpage :: $isFullScreenWebpage")
        if (isFullScreenWebpage) {
            sendMessageToClient(this@OverlayWebviewUtility.mExtraCallbackFunction, JSONObject().apply {
                put("isSuccess", true)
                put("result", JSONObject().apply {
                    put("data", this@OverlayWebviewUtility.mExtraCallbackData)
                }.toString())
            }.toString())
        }
        webViewOperationHandler?.closeWebview()
    }

    /**
     * Appends to the inherited postLoginOverlayContent a script that sets the body to the HTML
     * content, either on DOMContentLoaded or at once if the document has already loaded.
     * JSONObject.quote turns the content into a quoted, escaped string literal that the script can
     * embed.
     */
    private fun buildHidingScript() {
        val ploHtmlLiteral = JSONObject.quote(ploHtmlContent)
        postLoginOverlayContent += "console.log(document.readyState); if(document.readyState == 'loading'){ document.addEventListener(\"DOMContentLoaded\", function(event) { console.log('DOMContentLoaded called >> htmlContent = ' + ${ploHtmlLiteral}); "
        postLoginOverlayContent += "document.body.innerHTML=${ploHtmlLiteral};"
        postLoginOverlayContent += "}); } else {"
        postLoginOverlayContent += "document.body.innerHTML=${ploHtmlLiteral};"
        postLoginOverlayContent += "}"

        // On DOMContentLoaded, this hides the first element with the header class and the first
        // with the footer class, and empties the first element with the title class.
        hideAccessoriesScript = "javascript:document.addEventListener(\"DOMContentLoaded\", function(event) {" + "document.getElementsByClassName('" + overlayHeader + "')[0].style.display = 'none';" + "document.getElementsByClassName('" + overlayFooter + "')[0].style.display = 'none';" + "var temp = document.getElementsByClassName('" + overlayBafHeader + "');" + "temp[0].innerHTML='';" + "});"
    }

    /**
     * Called by the page-load timeout posted in onPageStarted.
     */
    private fun onPageTimedOut() {
        closeOverlayWebview()
    }

    /**
     * The add-cash metadata is built from webLoadUrl, the device id and the deviceBackFrom value
     * left by the latest back press.
     */
    private fun sendClickAnalyticsEvents(eventName: String) {
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(NativeUtil.getStringifyJson("clicked", null, null, null,
            null, eventName, NativeUtil.getAddCashMetadata(webLoadUrl, NativeUtil.getDeviceId1(KrakenApplication.getApplicationContext()), deviceBackFrom), null, null, null)))
    }

    /**
     * Sends the overlay start, finish or close url as a click-stream event.
     */
    private fun sendGameAnalytics(eventName: String) {
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(NativeUtil.newAnalyticsJson(eventName)))
    }
}
