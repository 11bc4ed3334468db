/*
 * Runs one full-screen web view journey from the React Native layer: it builds the final URL,
 * picks an orientation and asks a WebviewOperation to create the view. Before launch it turns the
 * MRChandling runtime list into JavaScript that removes page elements. Web view callbacks then
 * drive the rest: page starts inject that script, restarts reload it, IGNORE-type URLs close the
 * view, and payment activity results are broadcast. setupCommInterface must run before
 * launchJourney, because launchJourney builds the handler from eventCommInterface and every later
 * callback goes through that handler.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.webview

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.commUtil.PaymentEventEmitUtil
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebviewOperation
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.model.enums.Screen
import com.bralanor.coregame.common.model.enums.ScreenType
import com.bralanor.coregame.common.model.webview.URLType
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.json.MrcHandling
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.CustomWebviewResponse
import com.bralanor.pgwebview.models.WebViewConfiguration
import org.json.JSONObject

class RNFullScreenWebviewUtility : Screen {


    private val TAG = "FullScreenJourney"

    var hideHtmlScript = ""
    /**
     * Maps a URL substring to the element-removal script for pages whose URL contains it; the key
     * "*" holds the script meant for every page.
     */
    var hidingScriptMap = HashMap<String, String>()
    var eventCommInterface: ComplexLayerCommInterface? = null
    var webviewId = ""
    var webViewOperationHandler: WebviewOperation? = null
    var webLoadUrl = ""
    var baseUrl: String = UrlUtility.mrcUrl
    /**
     * Filled by buildHidingScript with the cta of each MRChandling entry whose cta is not empty,
     * keyed by that entry's url.
     */
    var ctaMap = HashMap<String, String>()
    /**
     * The script last assembled in onPageStarted; loadHidingScript injects this same text again,
     * so before any page start it is empty.
     */
    var jScript = ""
    private var count = 0
    /**
     * Read from the launch metadata in launchJourney and cleared in onFinish.
     */
    private var downtime = false;

    var mCustomWebviewResponse: CustomWebviewResponse = CustomWebviewResponse(false, "")
    var mWebViewConfiguration: WebViewConfiguration = WebViewConfiguration(customUserAgent = NativeUtil.getCustomUserAgent())


    /**
     * Does nothing when the MRChandling runtime var is absent, and a cast or read failure is
     * caught and logged, so the launch still goes ahead without hiding.
     */
    private fun buildHidingScript(url: String) {
        val startStartFun =
            "document.addEventListener(\"DOMContentLoaded\", function(event) {"
        val endStartFun = "});"

        try {
            if (KrakenApplication.runtimeVars["MRChandling"] == null) {
                return
            }

            val mrcHandling: List<MrcHandling> =
                KrakenApplication.runtimeVars["MRChandling"] as List<MrcHandling>


            // Entries with an empty cta become removal scripts and entries with a cta are stored
            // in ctaMap, so one MRChandling entry never lands in both maps.
            for (item in mrcHandling) {
                //no CTA: build a script that removes the listed elements
                if (item.cta.equals("")) {
                    val value = createJScript(item)
                    hidingScriptMap[item.url] = value
                } else {
                    //handle for CTA
                    ctaMap[item.url] = item.cta
                }
            }

            // Only the "*" entry is copied into hideHtmlScript, and it is appended to whatever
            // hideHtmlScript already holds rather than replacing it.
            for ((key) in hidingScriptMap.entries) {
                if (key == "*") {
                    // For URLs without "rcspa" the script is wrapped in a DOMContentLoaded
                    // listener so it runs once the document is parsed; URLs with "rcspa" get it
                    // bare, so it runs as soon as it is injected.
                    if (!url.contains("rcspa")) {
                        hideHtmlScript = hideHtmlScript + startStartFun
                    }
                    hideHtmlScript = hideHtmlScript + hidingScriptMap["*"]
                    if (!url.contains("rcspa")) {
                        hideHtmlScript = hideHtmlScript + endStartFun
                    }
                }
            }
            Logger.i(TAG, "buildHidingScript :: The hidding Script is :: $hideHtmlScript")

        } catch (e: Exception) {
            CrashlyticsUtility.logException(e)
            Logger.e(
                TAG, "buildHidingScript :: Error in building HTMLHiding Script :: ${e.printStackTrace()}"
            )
        }
    }

    /**
     * Each id and class gets its own try/catch block, so a missing element only logs to the
     * console and the rest still run. For example, ids [a, b] and classes [c] give three blocks.
     * Only the first element with a given class is removed.
     */
    private fun createJScript(item: MrcHandling): String {

        var value = ""
        val ids = item.ids
        val classes = item.classes
        for (s in ids) {
            value += "try{var elem = document.getElementById('$s');elem.parentElement.removeChild(elem);}catch(e){console.log(e);} "
        }
        for (cls in classes) {
            value += "try{var elem = document.getElementsByClassName('$cls')[0];elem.parentElement.removeChild(elem);}catch(e){console.log(e);}"
        }
        return value
    }

    private fun closeOverlay() {
        closeWebview()
    }

    fun onPageStarted(webviewId: String, url: String) {

        Logger.i(TAG, "onPageStarted :: Webview Id is $webviewId :: Url is $url")
        // With no network the disconnection handling takes over and no script is injected for this
        // page.
        if(!ConnectionStatusReceiver.isNetworkConnected) {
            NativeUtil.handleDisconnection(url,webViewOperationHandler)
            return;
        }
        // Starts from the global script, then adds every per-URL script whose key appears in the
        // URL. For example, a key "lobby" matches ".../player/lobby.html".
        jScript = hideHtmlScript
        //Hiding the HTML dynamically
        for (key in hidingScriptMap.keys) {
            if (url.contains(key)) {
                jScript += hidingScriptMap[key]
            }
        }

           //Load the Script into Webview
            KrakenApplication.webviewActivity?.runOnUiThread {
                try {
                    //Load the Script into Webview
                    webViewOperationHandler?.loadUrlIntoWebview("javascript:$jScript")
                    Logger.e(TAG, "onPageStarted :: Loading Hiding Script :: Script is $jScript")
                } catch (e: Exception) {
                    Logger.e(TAG, "BaseWebUtilityOnPageStarted :: ${e.printStackTrace()}")
                    CrashlyticsUtility.logException(e)
                }
            }
    }

    fun onPageFinished(webviewId: String, url: String) {
        Logger.i(TAG, "onPageFinished :: Webview Id is $webviewId :: Url is $url")

    }

    /**
     * Closes the view with exit animation turned off and the animation resource set to 0.
     */
    private fun closeWebview() {
        val jsonObject: JSONObject = JSONObject()
        jsonObject.put("isExitAnimationRequired", false)
        jsonObject.put("exitAnimationResource", 0)
        webViewOperationHandler?.closeWebview(jsonObject.toString())
    }

    fun onMinimized(webviewId: String) {
        Logger.e(TAG, "onMinimized :: Webview Id is $webviewId")
    }

    fun onMaximized(webviewId: String) {
        Logger.e(TAG, "onMaximized :: Webview Id is $webviewId")
    }

    fun onDestroy(webviewId: String) {
        Logger.i(TAG, "onDestroy :: Webview Id is $webviewId")
        closeWebview()
    }

    fun onReceivedError(webviewId: String, errorCode: Int, description: String, failingUrl: String) {
        Logger.e(TAG, "onReceivedError :: Webview ID is $webviewId :: Error Code is $errorCode")

    }

    fun onBackPress(webviewId: String) {
        Logger.e(TAG, "onBackPress :: Webview Id is :: $webviewId")
    }

    fun onCanGoBack(webviewId: String, canGoBack: Boolean) {
        Logger.e(TAG, "onCanGoBack :: Webview Id is :: $webviewId")
    }

    fun onCanGoForward(webviewId: String, canGoForward: Boolean) {
        Logger.e(TAG, "onCanGoForward :: Webview Id is $webviewId")
    }

    fun onCreate(webviewId: String) {
        Logger.e(TAG, "onCreate :: Webview Id is :: $webviewId")
    }

    fun onResume(webviewId: String) {
        Logger.e(TAG, "onResume :: Webview Id is $webviewId")
    }

    fun onRestart(webviewId: String) {
        Logger.e(TAG, "onRestart :: WebviewId is :: $webviewId")
        // Injects the last built script again, since returning to the activity does not fire a new
        // page start.
        loadHidingScript()
        // After a WhatsApp launch the view steps back one page, and the flag is cleared so the
        // next restart does not step back again.
        if(RunTimeVarsUtility.getBooleanRunTimeVar("isWhatsAppLaunched")) {
            webViewOperationHandler?.goBackInWebview()
            KrakenApplication.updateRuntimeVar("isWhatsAppLaunched",false)
        }
    }

    fun onPause(webviewId: String) {
        Logger.e(TAG, "onPause :: Webview Id is $webviewId")
    }

    fun onFinish(webviewId: String) {
        Logger.i(TAG, "onFinish :: Webview Id is $webviewId")
        downtime = false
    }

     fun onActivityResult(webviewId: String, url: String, requestCode: Int, resultCode: Int, intentDataInJSON: String) {
        Logger.i(TAG, "onActivityResult :: Webview Id is $webviewId")

        // Request codes 101 and 112 are the UPI payment results, and any other code is ignored.
        // The intent data must be valid JSON, or JSONObject throws JSONException.
        when (requestCode) {
            101, 112 -> {
                val response = JSONObject(intentDataInJSON)
                val gatewayName = if (requestCode == 101) {
                    "Phonepe"
                } else {
                    "Razorpay"
                }
                PaymentEventEmitUtil.broadcastPaymentResponse(response, gatewayName);
                Logger.i(TAG, "onActivityResult :: UPI response :: $response")
            }

        }
    }

    private fun getBackgroundURLPatternList(): Array<String> {
        return arrayOf("earnings.html", "baf.html?redirect=false")
    }

    private fun getIgnoredURLPatternList(): Array<String> {
        return arrayOf("player/lobby.html")
    }

    private fun getRCURLPatternList(): Array<String> {
        return arrayOf("cardsite.example")
    }

    override fun getScreenType(): ScreenType {
        return ScreenType.NEW_GEO_TUTORIAL
    }

    /**
     * The checks run in the order ignored, background, RC, and the first match wins, so a URL
     * matching both an ignored and a background pattern is IGNORE. Because indexOf must be greater
     * than 0, a pattern found only at the very start of the URL does not count as a match.
     */
    fun getUrlType(url: String): URLType {
        if (url.isEmpty()) {
            return URLType.INVALID;
        }

        val mURLPatternListIgnored = getIgnoredURLPatternList()
        for (pattern in mURLPatternListIgnored) {
            if (pattern.isNotEmpty() && url.indexOf(pattern) > 0) {
                return URLType.IGNORE
            }
        }

        val mURLPatternListBackground = getBackgroundURLPatternList()
        for (pattern in mURLPatternListBackground) {
            if (pattern.isNotEmpty() && url.indexOf(pattern) > 0) {
                return URLType.BACKGROUND
            }
        }

        val mURLPatternRCPatternList = getRCURLPatternList()
        for (pattern in mURLPatternRCPatternList) {
            if (pattern.isNotEmpty() && url.indexOf(pattern) > 0) {
                return URLType.RC
            }
        }

        return URLType.NORMAL;
    }

    fun onResponseFromNative(pgEvent: PGEvent)
    {
        Logger.e(TAG,"onResponseFromNative :: Got Response from Native :: PgEvent is $pgEvent")
        pgEvent.eventData.name
    }

    /**
     * When the query has no orientation parameter, toString turns the null into the text "null",
     * which never equals "portrait".
     */
    private fun getOrientationFromQueryParams(url: String): String {
        return Uri.parse(url).getQueryParameter("orientation").toString()
    }

    fun launchJourney(
        webviewId: String,
        x: Int = 0,
        y: Int = 0,
        width: Int = 100,
        height: Int = 100,
        url: String,
        webviewType: String = "FULLSCREEN",
        finishOnBackPress: Boolean,
        orientationInfo: String,
        metaDataJson: JSONObject,
    ) {

        webViewOperationHandler = WebviewOperation(webviewId, eventCommInterface, NativeRNCommController.TYPE)
        // A missing "down_time" key yields false.
        downtime = metaDataJson.optBoolean("down_time")
        Logger.e(TAG, "launchJourney :: Downtime is :: $downtime")
        // Sets webLoadUrl, which createWebView reads below.
        setupWebViewUrl(url)
        // Forgot-password and register journeys drop session cookies first, and the cookies are
        // then synced.
        if (url.indexOf("forgot") > 0 || url.indexOf("register") > 0) {
            CookieManager.getInstance().removeSessionCookie()
        }
        CookieSyncManager.getInstance().sync()
        //build the script for hiding the HTML
        buildHidingScript(url)
        // Reset-password URLs are landscape unless a MEC flavor is active. Other URLs are
        // landscape unless any of these holds: the URL is add-cash, the caller asks for portrait,
        // the URL contains "kyc", or the query orientation is "portrait" in any case. For example,
        // orientationInfo "portrait" gives "portrait".
        val isPortraitFull: Boolean = if (NativeUtil.isResetPasswordUrl(url)) {
            !FlavorManager.isAnyMECFlavor()
        } else {
            !NativeUtil.isAddCashURL(url) && orientationInfo != "portrait" && !url.contains("kyc") && !"portrait".equals(
                getOrientationFromQueryParams(url), true
            )
        }

        val orientation = if (isPortraitFull) "landscape" else "portrait"

        //create a webview with the generated URL
        webViewOperationHandler?.createWebView(
            webLoadUrl,
            x,
            y,
            width,
            height,
            "FULLSCREEN",
            "",
            finishOnBackPress,
            orientation,
            mCustomWebviewResponse,
            mWebViewConfiguration
        )
        Logger.i(TAG, "launchJourney :: Loading Url is :: $webLoadUrl")
    }

    /**
     * Can be called from outside as well as from onRestart; the script is injected on the UI
     * thread, the same way as in onPageStarted.
     */
    fun loadHidingScript() {
        //Load the Script into Webview
        KrakenApplication.webviewActivity?.runOnUiThread {
            try {
                //Load the Script into Webview
                webViewOperationHandler?.loadUrlIntoWebview("javascript:$jScript")
                Logger.e(TAG, "loadHidingScript :: Loading Hiding Script :: Script is $jScript")
            } catch (e: Exception) {
                Logger.e(TAG, "loadHidingScript :: ${e.printStackTrace()}")
                CrashlyticsUtility.logException(e)
            }
        }

    }

    fun setupCommInterface(webviewId: String, commInterface: ComplexLayerCommInterface) {
        eventCommInterface = commInterface
        this.webviewId = webviewId
    }

    /**
     * One leading slash is stripped. Unless the URL names one of the three listed hosts, it is
     * prefixed with baseUrl. Then the multipleWebViewEnable flag is appended with "&" or "?". For
     * example, "/earnings.html" becomes baseUrl + "earnings.html?multipleWebViewEnable=true".
     */
    private fun setupWebViewUrl(webLoadUrl: String): Unit {
        var url = webLoadUrl
        if (url.isNotEmpty()) {
            val lastChar = url.substring(0, 1)
            if (lastChar == "/") {
                url = url.substring(1)
            }
        }

        if (!(url.contains("fantasyapp") || url.contains("gamesportal.example") || url.contains("cardsite.example"))) {
            url = baseUrl + url
        }
        this.webLoadUrl = url


        if (url.contains("?")) {
            this.webLoadUrl += "&multipleWebViewEnable=true"
        } else {
            this.webLoadUrl += "?multipleWebViewEnable=true"
        }
    }

    /**
     * Navigation to an IGNORE-type URL closes the whole view; every other type goes ahead
     * unchanged.
     */
    fun shouldOverrideUrlLoading(webviewId: String, url: String) {
        Logger.i(TAG, "shouldOverrideUrlLoading :: Webview Id is $webviewId")
        count++
        when (getUrlType(url)) {
            URLType.IGNORE -> {
                webViewOperationHandler?.closeWebview()
            }
            else -> {}
        }
    }

    /**
     * Applies the same IGNORE rule to every resource request, not only to top-level navigation.
     */
    fun shouldInterceptRequest(webviewId: String, url: String) {
        Logger.i(TAG, "shouldInterceptRequest :: Webview Id is $webviewId :: Url is :: $url")
        when (getUrlType(url)) {
            URLType.IGNORE -> {
                webViewOperationHandler?.closeWebview()

            }
            else -> {}
        }
    }

    /**
     * The map is shared by every instance of this class, one entry per webview id.
     */
    companion object {
        /**
         * map of webview ids to their full-screen webview utilities
         */
        val utilityWebviewIdMap: HashMap<String, RNFullScreenWebviewUtility> = HashMap()
    }
}
