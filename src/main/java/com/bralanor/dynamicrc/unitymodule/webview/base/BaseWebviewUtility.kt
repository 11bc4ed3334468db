/*
 * Provides a base for per-webview helpers that react to page callbacks from a hosted web view. It
 * acts on that view through a WebviewOperation handler and reports back to the game layer through
 * a ComplexLayerCommInterface. Subclasses supply the lifecycle, journey and result methods. This
 * base routes special links to outside activities when a page starts, injects page scripts and
 * relays logout when a page finishes, handles load errors, and builds the close request. The
 * journey flags, extra callback fields, script strings and maps are mutable state that callers or
 * subclasses set before these callbacks run, and they decide what is sent and which exit animation
 * is used.
 */
package com.bralanor.dynamicrc.unitymodule.webview.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.widget.Toast
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebviewOperation
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.webview.PurchaseInfoModel
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.dynamicrc.unitymodule.ui.UnityActivity
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.CustomWebviewResponse
import com.bralanor.pgwebview.models.WebViewConfiguration
import com.google.firebase.perf.metrics.Trace
import com.google.gson.Gson
import org.json.JSONObject

abstract class BaseWebviewUtility {
    /**
     * Used by onPageFinished both to read cookies and as the prefix of the redirect it loads.
     */
    open var baseUrl: String = UrlUtility.mrcUrl
    open var webviewId:String = ""
    /**
     * Built once per instance, carrying the custom user agent taken from NativeUtil at
     * construction time.
     */
    open var mWebViewConfiguration: WebViewConfiguration = WebViewConfiguration(
        customUserAgent = NativeUtil.getCustomUserAgent(),
    )
    /**
     * Stays null until assigned; while null, sendMessageToClient and the logout relay in
     * onPageFinished send nothing.
     */
    open var eventCommInterface: ComplexLayerCommInterface? = null
    /**
     * Every web view action in this class goes through safe calls on this handler, so while it is
     * null the callbacks still run their checks but leave the web view unchanged.
     */
    open var webViewOperationHandler: WebviewOperation? = null
    open var mPurchaseInfoModel: PurchaseInfoModel? = null
    open var dlSource: String = ""
    open var dlScreenType: String = ""

    /**
     * trackDeepLinkLandingEvent parses this for its campaign_info query parameter and also passes
     * the whole value into the event metadata.
     */
    open var dlInferredUrl: String = ""

    /**
     * closeWebview checks this URL to decide whether the onAddCashClosed message is also sent.
     */
    open var webLoadUrl: String = ""
    open var downtime = false
    /**
     * Set to true only in onPageFinished, after the cookie check passes and the redirect URL has
     * been loaded.
     */
    open var gotoBaf = false
    open var addCashFromRoyalEntry = false
    /**
     * closeWebview tests these journey flags in the order rumble, MM, side wins, spin rummy, so
     * only the first true flag picks the callback payload and the animation.
     */
    open var isRumbleOnBoardingJourney = false
    open var isMMOnBoardingJourney = false
    open var isSideWinsJourney = false
    open var isSpinRummyJourney = false
    open var isTutorialWebview = false
    open var isAddCashGT = false
    open var isTutorialShown = false
    open var count = 0
    /**
     * closeWebview uses mExtraCallbackFunction as the event name and mExtraCallbackData as the
     * result data, and mExtraDirection selects the exit animation; the default of -1 falls into
     * each else branch, giving no animation.
     */
    open var mExtraCallbackObject = ""
    open var mExtraCallbackFunction = ""
    open var mExtraCallbackData = ""
    open var mExtraDirection = -1
    open var mCustomWebviewResponse: CustomWebviewResponse = CustomWebviewResponse(false,"")
    open var mPerformanceTrace: Trace? = null
    open var isFirstPage = true
    /**
     * Cleared by whichever of onPageFinished or onReceivedError runs first, so only the first page
     * outcome is reported as a deep link landing or discard.
     */
    open var isFirstDeepLinkPage = true
    /**
     * Rebuilt on each matching onPageStarted; loadHidingScript injects whatever value it holds at
     * that moment.
     */
    open var jScript = ""
    open var postLoginOverlayContent = ""
    open var hideHtmlScript = ""
    /**
     * Keys of both maps are matched as substrings of the page URL. hidingScriptMap values are
     * appended to the script, while ctaMap only needs a matching key to close the web view; its
     * values are not read here.
     */
    open var hidingScriptMap: HashMap<String, String> = HashMap()
    open var ctaMap: HashMap<String, String> = HashMap()

    /**
     * The default does nothing; subclasses override it when they need setup.
     */
    open fun onCreate(webviewId: String) {
    }

    abstract fun onRestart(webviewId: String)

    abstract fun setupCommInterface(webviewId:String, commInterface: ComplexLayerCommInterface)

    abstract fun onResume(webviewId: String)

    abstract fun onPause(webviewId: String)

    abstract fun onDestroy(webviewId: String)

    abstract fun onBackPress(webviewId: String)

    abstract fun onResponseFromNative(pgEvent: PGEvent)

    /**
     * @param journey For which journey we want to open webview.
     * @param left Left percentile of webview container
     * @param top Top percentile of webview container
     * @param width Width percentile of webview container
     * @param height Height percentile of webview container
     * @param url url for loading in the webview.
     */
    abstract fun launchJourney(
        journey: String, left: Int = 0,
        top: Int = 0,
        width: Int = 100,
        height: Int = 100,
        url: String,
        displayMode: String = "FULLSCREEN",
        isOverlay: Boolean = false,
        orientation: String = "portrait",
        extras: JSONObject = JSONObject()
    )

    abstract fun onCanGoBack(webviewId: String, canGoBack: Boolean)

    abstract fun onMaximized(webviewId: String)

    abstract fun onMinimized(webviewId: String)

    abstract fun onFinish(webviewId: String)

    abstract fun shouldOverrideUrlLoading(webviewId: String, url: String)

    abstract fun shouldInterceptRequest(webviewId: String, url: String)

    abstract fun onCanGoForward(webviewId: String, canGoForward: Boolean)

    abstract fun onActivityResult(
        webviewId:String,
        requestId:String,
        requestCode: Int,
        resultCode: Int,
        data: String
    )

    abstract fun onWebviewCrashed(webviewId:String, errorReason: String)


    /**
     * The default only logs the id and the payload.
     */
    open fun onTouch(webviewId:String, payload: String) {
        Logger.e(
            TAG, "WebviewId : "+webviewId+" payload: " + payload + " onTouch not implemented for base!")
    }

    /**
     * Inspects each starting URL and hands special links to outside activities. Several checks can
     * fire for the same URL, because only the mailto, CTA and tel branches return early.
     */
    open fun onPageStarted(webviewId: String, url: String)
    {
        // The whole body sits in one try, so any exception is logged and reported and never
        // reaches the web view client.
        try {
            // When offline, the URL goes to the disconnection handler and none of the later checks
            // run.
            if (!ConnectionStatusReceiver.isConnected()) {
                NativeUtil.handleDisconnection(url, webViewOperationHandler)
                return
            }
            // journeyUrl may be rewritten to a store link below, while url keeps the original for
            // the tel branch.
            var journeyUrl = url
            // This acts only when the package has a launch intent: loading stops, the view goes
            // back and a share chooser opens through startIntent. Processing then continues with
            // the later checks.
            if (journeyUrl.contains("baf_facebook")) {
                val pm: PackageManager = KrakenApplication.getApplicationContext().getPackageManager()
                if (pm.getLaunchIntentForPackage("com.facebook.katana") != null) {
                    webViewOperationHandler?.stopLoadingWebview()
                    webViewOperationHandler?.goBackInWebview()
                    startIntent("com.facebook.katana", "baf_facebook")
                }
            }

            if (journeyUrl.contains("intent://") && journeyUrl.contains("com.facebook.orca")) {
                val pm: PackageManager = KrakenApplication.getApplicationContext().getPackageManager()
                val messengerLaunchIntent = pm.getLaunchIntentForPackage("com.facebook.orca")
                webViewOperationHandler?.stopLoadingWebview()
                if (messengerLaunchIntent != null) {
                    val messengerUri = journeyUrl.replace("intent://", "fb-messenger://")
                    val sendMessengerIntent = Intent().apply {
                        setAction(Intent.ACTION_VIEW)
                        data = Uri.parse(messengerUri)
                        `package` = "com.facebook.orca"
                    }
                    KrakenApplication.getWebviewActivity()?.startActivity(sendMessengerIntent)
                } else {
                    Toast.makeText(
                        KrakenApplication.getApplicationContext(),
                        KrakenApplication.getWebviewActivity()?.resources?.getString(R.string.messenger_is_not_installed),
                        Toast.LENGTH_LONG
                    ).show();
                }
            }

            // If the app has no launch intent and this is not the lite flavor, the store details
            // URL replaces the link. A runtime flag is then set, the link is opened with
            // ACTION_VIEW, and the web view goes back.
            if (journeyUrl.contains("whatsapp://")) {

                //url to whatsapp
                if (url.contains("whatsapp")) {
                    val pm: PackageManager = KrakenApplication.getApplicationContext().getPackageManager()
                    val whatsAppLaunchIntent = pm.getLaunchIntentForPackage("com.whatsapp")
                    if (!FlavorManager.isRCLiteFlavor() && whatsAppLaunchIntent == null) {
                        journeyUrl = "market://details?id=com.whatsapp"
                    }
                }
                webViewOperationHandler?.stopLoadingWebview()
                KrakenApplication.getRuntimeVars()["isWhatsAppLaunched"] = true
                KrakenApplication.getWebviewActivity()?.startActivity(Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(journeyUrl)))
                webViewOperationHandler?.goBackInWebview()
            }

            //For Opening Email Client after click on email link
            if (journeyUrl.contains("mailto:")) {
                val uri: Uri = Uri.parse(journeyUrl)
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = uri
                var title = "Send email";
                webViewOperationHandler?.stopLoadingWebview()
                KrakenApplication.getWebviewActivity()?.startActivity(Intent.createChooser(intent, title));
                webViewOperationHandler?.goBackInWebview()
                return
            }

            Logger.e(
                TAG,
                "onPageStarted :: Before rummycircle check :: Journey Url is :: $journeyUrl"
            )

            // Pages on this domain either close the web view, when a CTA key matches, or receive
            // an injected script.
            if (journeyUrl.contains("rummycircle.com")) {
                // The first ctaMap key found in the URL wins. The close is posted to the UI thread
                // and happens only when the current web view activity is a UnityActivity.
                for (itr in ctaMap.keys) {
                    if (journeyUrl.contains(itr)) {
                        webViewOperationHandler?.stopLoadingWebview()
                        // CTA pages close the webview inside Unity
                        KrakenApplication.getWebviewActivity()?.runOnUiThread(Runnable {
                            try {
                                if(KrakenApplication.getWebviewActivity() is UnityActivity) {
                                    webViewOperationHandler?.animatedScaleToWebview(0f,1f,1000f)
                                    webViewOperationHandler?.closeWebview()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()

                                CrashlyticsUtility.logException(e)
                            }
                        })
                        return
                    }
                }

                // If the runtime value is missing, toString turns null into the text "null", which
                // is then matched as a substring.
                val postLoginOverlayPage: String =
                    KrakenApplication.getRuntimeVars()["postLoginOverlayPage"].toString()
                Logger.e(TAG, "onPageStarted ::$postLoginOverlayPage")
                // An overlay page gets the overlay content alone. Any other page gets the base
                // hide script plus every matching map value, appended in map iteration order. For
                // example, with hideHtmlScript "a;" and the entry "/x" to "b;", a URL containing
                // "/x" gives "a;b;".
                if (journeyUrl.contains(postLoginOverlayPage)) {
                    jScript = postLoginOverlayContent

                } else {
                    jScript = hideHtmlScript
                    for (key in hidingScriptMap.keys) {
                        if (journeyUrl.contains(key)) {
                            jScript += hidingScriptMap[key]
                        }
                    }
                }
                Logger.e(
                    TAG,
                    "onPageStarted :: Before Laoding Hiding Script :: Script is $jScript"
                )
                // The script is loaded as a javascript: URL and posted to the UI thread, because
                // Android web views must be driven from that thread.
                KrakenApplication.getWebviewActivity()?.runOnUiThread(Runnable {
                    try {
                        webViewOperationHandler?.loadUrlIntoWebview("javascript:$jScript")
                        Logger.e(
                            TAG,
                            "onPageStarted :: Loading Hiding Script :: Script is $jScript"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(TAG, "BaseWebUtilityOnPageStarted :: ${e.toString()}")
                        CrashlyticsUtility.logException(e)
                    }
                })
            }

            //for Handling Call to user
            if (journeyUrl.contains("tel:")) {
                try {
                    val url1 = Intent(Intent.ACTION_DIAL)
                    url1.data = Uri.parse(url)
                    webViewOperationHandler?.stopLoadingWebview()
                    KrakenApplication.getWebviewActivity()?.startActivity(url1)
                    webViewOperationHandler?.goBackInWebview()
                } catch (e: ActivityNotFoundException) {
                    Logger.i("Phone Call::", "Error in your phone call" + e.message)
                    CrashlyticsUtility.logException(e)
                }
                return
            }
        }
        catch (e: Exception)
        {
            CrashlyticsUtility.logException(e)
            e.printStackTrace()
            Logger.e(TAG, "BaseWebUtilityOnPageStarted :: Error in onPageStarted :: ${e.toString()}")
        }

    }


    /**
     * Reports the deep link landing once, then injects page scripts for pages on the matched
     * domain.
     */
    open fun onPageFinished(webviewId: String, url: String) {
        if (isFirstDeepLinkPage) {
            trackDeepLinkLandingEvent(
                "deepLinking/landedOnIntendedScreen",
                "view_displayed",
                null,
                null
            )
            isFirstDeepLinkPage = false
        }
        try {
            val urlFinal = url

            //Inject listener for RC Logo Click
            if (urlFinal.contains("rummycircle.com")) {
                // Attaches a click handler to the first rc_logo element, which calls RCLogoClick
                // on the bridge object the page sees as Android.
                val JS1 =
                    "javascript: var rcLogoDiv = document.getElementsByClassName('rc_logo');if(rcLogoDiv.length > 0){rcLogoDiv[0].onclick = function(){Android.RCLogoClick();};}"
                webViewOperationHandler?.loadUrlIntoWebview(JS1)

                // The stored data is concatenated into the script without quoting, so it must
                // already be a valid JavaScript expression, such as a JSON object literal. An
                // empty or missing value is skipped.
                if (KrakenApplication.getWebviewActivity() != null) {
                    val curatedJourneyData: String? =
                        PreferenceManager.getInstance().curatedSharedPref
                            .getString("data", "")

                    if (curatedJourneyData != null && curatedJourneyData.length > 0) {
                        val JS6 = "javascript:localStorage.setItem('curatedJourneyData'," +
                                curatedJourneyData + ");"
                        webViewOperationHandler?.loadUrlIntoWebview(JS6)
                    }

                }
                /**
                 * Handling BAF
                 */
                if (urlFinal.indexOf("/csp.jsp?") > 0) {
                    val cookieManager = CookieManager.getInstance()
                    val baseCookies = cookieManager.getCookie(baseUrl)
                    Logger.i(TAG, "BaseWebUtilityOnPageFinished :: Cookies are :: $baseCookies")
                    // Without the BAF_STATUS=1 cookie for baseUrl, the page is reloaded. With it,
                    // baseUrl plus the runtime bafUrl value is loaded and gotoBaf is set.
                    if (baseCookies == null || baseCookies.indexOf("BAF_STATUS=1") == -1) {
                        webViewOperationHandler?.reloadWebview()
                    } else {
                        webViewOperationHandler?.loadUrlIntoWebview(
                            baseUrl + KrakenApplication.getRuntimeVars()["bafUrl"]
                        )
                        gotoBaf = true
                    }
                }

                //Remove the footer on the help page
                if (urlFinal.contains("help.html")) {
                    val JS = ("javascript:try{"
                            + "var elem = document.getElementsByClassName('footer')[0];"
                            + "elem.parentElement.removeChild(elem);"
                            + "}catch(e){console.log(e);}")
                    webViewOperationHandler?.loadUrlIntoWebview(JS)
                }


                // Any URL containing logout first sends performLogout to the client, if an
                // interface is set, and then stops and closes the web view.
                if (urlFinal.contains("logout")) {
                    Logger.e(TAG, "onPageFinished :: Sending logout event to unity...")
                    if (eventCommInterface != null) {
                        eventCommInterface?.onRouterResponse(
                            PGEvent(
                                EventInfo("performLogout", "unity_native_callback"),
                                JSONObject().toString(),
                                EventInfo()
                            )
                        )
                    }

                    webViewOperationHandler?.stopLoadingWebview()
                    webViewOperationHandler?.closeWebview()
                }
            }
        }
        catch (e: Exception)
        {
            CrashlyticsUtility.logException(e)
            e.printStackTrace()
            Logger.e(TAG, "BaseWebUtilityOnPageFinished :: Got crash is the onFinish Journey :: ${e.toString()}")
        }

    }

    /**
     * Reports the first failure as a discarded deep link and treats host lookup failures as a lost
     * connection.
     */
    open fun onReceivedError(
        webviewId: String,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        if (isFirstDeepLinkPage) {
            Logger.e(
                TAG,
                "onReceivedError :: Webview Id is " + webviewId + " :: Error Code is " + errorCode + " ::  Description is :: " + description + " and Failing url is " + failingUrl
            )
            trackDeepLinkLandingEvent(
                "deepLinking/deepLinkDiscarded",
                "action_failed",
                description,
                "WEB_DL_LOAD_FAILURE"
            )
            isFirstDeepLinkPage = false
        }
        // Only host lookup errors reach the disconnection handler; other codes are just reported
        // by the branch above.
        if (errorCode == ERROR_HOST_LOOKUP) {
            Logger.e(TAG, "Got Error Code 2, Showing Toast and closing the webview...")
            NativeUtil.handleDisconnection(failingUrl, webViewOperationHandler)

        }
    }

    /**
     * Tells the client the view exists. For id "w1" the payload is
     * {"isSuccess":true,"result":{"webviewId":"w1"}}.
     */
    open fun onWebviewCreated(webviewId: String) {
        val eventName = "onWebviewLoaded"
        val eventResponse = JSONObject()
        eventResponse.put("isSuccess", true)
        eventResponse.put("result", JSONObject().apply {
            put("webviewId", webviewId)

        })
        sendMessageToClient(eventName, eventResponse.toString())
    }

    /**
     * Every message from this class travels this path, tagged with unity_native_callback and
     * flagged for the bottom shelf webview. It does nothing while eventCommInterface is null.
     */
    fun sendMessageToClient(eventName: String, payload: String) {
        if (eventCommInterface != null) {
            eventCommInterface?.onRouterResponse(
                PGEvent(EventInfo(eventName, "unity_native_callback"),
                    payload,
                    EventInfo("unity_native_callback", "unity_native_callback")
                ),
                isForBottomShelfWebview = true
            )
        }
    }


    /**
     * Sends the journey's close callback, then asks the handler to close with an optional exit
     * animation.
     */
    fun closeWebview() {
        Log.e(TAG, "closeWebview :: Is RumbleOnBoard :: $isRumbleOnBoardingJourney")
        // An id of 0 means no exit animation, and it becomes isExitAnimationRequired false below.
        var exitAnimationId = 0
        if(isRumbleOnBoardingJourney) {
            Log.e(
                TAG,
                "closeWebview :: Is Function :: $mExtraCallbackFunction ::  CallbackObj :: $mExtraCallbackObject"
            )
            // The rumble journey sends its callback and picks an animation only when both callback
            // fields are non-empty. The result is string-encoded JSON:
            // {"isSuccess":true,"result":"{\"data\":\"\"}"}.
            if (mExtraCallbackFunction.isNotEmpty() && mExtraCallbackObject.isNotEmpty()) {
                Log.e(TAG, "closeWebview :: Sedning webview")
                sendMessageToClient(
                    mExtraCallbackFunction,
                    JSONObject().apply {
                        put("isSuccess", true)
                        put("result", JSONObject().apply {
                            put("data", "")
                        }.toString())
                    }.toString(),
                )
                // Direction 0 gives the plain scale-down animation, 1 gives the bottom-to-top one,
                // and any other value gives none.
                exitAnimationId  = when(mExtraDirection) {
                    0 -> {
                        R.anim.scale_down_closing
                    }
                    1 -> {
                        R.anim.scale_down_closing_bottom_top
                    }
                    else -> {
                        0
                    }
                }
            }
        }
        else if(isMMOnBoardingJourney) {
            sendMessageToClient(
                mExtraCallbackFunction,
                JSONObject().apply {
                    put("isSuccess", true)
                    put("result", JSONObject().apply {
                        put("data", mExtraCallbackData)
                    }.toString())
                }.toString(),
            )
            // For this journey only direction 2 yields an animation.
            exitAnimationId = when(mExtraDirection) {
                0 -> {
                    0
                }
                1 -> {
                    0
                }
                2 -> {
                    R.anim.scale_down_closing_left_right_center
                }
                else -> {
                    0
                }
            }
        }
        else if(isSideWinsJourney) {
            sendMessageToClient(
                mExtraCallbackFunction,
                JSONObject().apply {
                    put("isSuccess", true)
                    put("result", JSONObject().apply {
                        put("data", mExtraCallbackData)
                    }.toString())
                }.toString(),
            )
            // As in the MM journey, only direction 2 gives the centred scale-down animation.
            exitAnimationId = when(mExtraDirection) {
                0 -> {
                    0
                }
                1 -> {
                    0
                }
                2 -> {
                    R.anim.scale_down_closing_left_right_center
                }
                else -> {
                    0
                }
            }
        }
        else if(isSpinRummyJourney) {
            sendMessageToClient(
                mExtraCallbackFunction,
                JSONObject().apply {
                    put("isSuccess", true)
                    put("result", JSONObject().apply {
                        put("data", mExtraCallbackData)
                    }.toString())
                }.toString(),
            )
            // Every direction maps to 0, so the spin rummy journey always closes without
            // animation.
            exitAnimationId = when(mExtraDirection) {
                0 -> {
                    0
                }
                1 -> {
                    0
                }
                2 -> {
                    0
                }
                else -> {
                    0
                }
            }
        }
        // This runs independently of the journey flags, so an add cash or kyc URL also sends
        // onAddCashClosed with an empty result.
        if(NativeUtil.isAddCashURL(webLoadUrl) || webLoadUrl.contains("kyc")) {
            sendMessageToClient(
                "onAddCashClosed",
                JSONObject().apply {
                    put("isSuccess", true)
                    put("result", "")
                }.toString(),
            )
        }
        // The close request is JSON. For example, with no animation it is
        // {"isExitAnimationRequired":false,"exitAnimationResource":0}.
        webViewOperationHandler?.closeWebview(
            JSONObject().apply {
                put("isExitAnimationRequired", exitAnimationId != 0)
                put("exitAnimationResource", exitAnimationId)
            }.toString()
        )
    }

    companion object {
        private const val TAG = "BaseWebviewUtility"

        /**
         * Key is webviewId and value is the BaseWebviewUtility instance.
         */
        val utilityWebviewIdMap: HashMap<String, BaseWebviewUtility> = hashMapOf()

        /**
         * Wraps type and data in a map whose insertion order keeps type first, serializes it with
         * Gson and posts it into the page with target origin "*". For example, type 3 and data
         * "ok" give javascript:window.postMessage({"type":3,"data":"ok"}, '*');.
         */
        fun sendLegoEventToWebview(
            type: Int,
            data: Any?,
            mWebViewOperationHandler: WebviewOperation?
        ) {
            val responseTOWebview = LinkedHashMap<String, Any?>().apply {
                put("type", type)
                put("data", data)
            }

            val gsonSerializer = Gson()

            val json = gsonSerializer.toJson(responseTOWebview)
            Logger.d(TAG, "sendLegoEventToWebview :: Sending response :: $json")
            mWebViewOperationHandler?.loadUrlIntoWebview("javascript:window.postMessage($json, '*');")
        }
    }

    /**
     * Builds the share text as the message, then the link, then refId with the user id, the screen
     * name as utm_medium and cid=3. setPackage limits the chooser to pkg, and a launch failure is
     * only reported.
     */
    private fun startIntent(pkg: String, screenName:String) {
        val share = Intent()
        share.setAction(Intent.ACTION_SEND)
        share.putExtra(
            Intent.EXTRA_TEXT,
                "${KrakenApplication.getWebviewActivity()?.resources?.getString(R.string.baf_message)}" +
                "${KrakenApplication.getWebviewActivity()?.resources?.getString(R.string.baf_url)}refId=" +
                "${PreferenceManager.getInstance().userId}&utm_medium=" + screenName
                + "&cid=3"
        )
        share.setType("text/plain")
        share.setPackage(pkg)
        try {
            KrakenApplication.getWebviewActivity()?.startActivity(Intent.createChooser(share, "Share"))
        } catch (e: Exception) {
            CrashlyticsUtility.logException(e)
        }
    }

    fun getUrlEndPoint(url: String): String {
        if (url.isEmpty()) {
            return url
        }

        val defaultEndPoint = "/"

        return try {
            // Remove the scheme part of the URL
            val pathStartIndex = url.substringAfter("//")

            // Find the first instance of '?'
            val paramsIndex = pathStartIndex.indexOf('?')

            // Extract the path without query parameters
            val path =
                if (paramsIndex != -1) pathStartIndex.substring(0, paramsIndex) else pathStartIndex

            // Remove the hostname (everything before the first '/')
            val endPoint = path.substringAfter('/')

            // Add '/' prefix if there is something after the hostname
            if (endPoint.isNotEmpty()) "/$endPoint" else defaultEndPoint
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
            defaultEndPoint
        }
    }

    /**
     * Sends a clickstream analytics event for deep link outcomes, but only when a web view
     * activity with an intent exists. The envelope has eventUrl, eventType and eventData;
     * eventData carries event, id, url, the user id and metadata built from the description, the
     * error code and the dl fields.
     */
    fun trackDeepLinkLandingEvent(
        eventId: String,
        eventName: String,
        description: String?,
        errorCode: String?
    ) {
        if(KrakenApplication.getWebviewActivity() != null) {
            if ((KrakenApplication.getWebviewActivity()?.getIntent()) != null && dlInferredUrl != null) {
                // getQueryParameter returns null when campaign_info is absent, and that null is
                // passed on into the metadata.
                val campaign = Uri.parse(dlInferredUrl).getQueryParameter("campaign_info")
                val analyticsFinalJsonObject = JSONObject()
                analyticsFinalJsonObject.put("eventUrl", "")
                analyticsFinalJsonObject.put("eventType", "event_type_clickstream")
                val eventDataJson = JSONObject()
                eventDataJson.put("event", eventName)
                eventDataJson.put("id", eventId)
                eventDataJson.put("url", "")
                eventDataJson.put(
                    "userId",
                    PreferenceManager.getInstance().userId
                )
                eventDataJson.put(
                    "metadata", NativeUtil.getDLMetadata(
                        description,
                        errorCode,
                        null,
                        dlSource,
                        campaign,
                        null,
                        null,
                        dlInferredUrl,
                        dlScreenType,
                        null
                    )
                )
                analyticsFinalJsonObject.put("eventData", eventDataJson)
                val analyticsPayloadJSON: String = analyticsFinalJsonObject.toString()
                AnalyticsUtil.sendAnalyticsEvent(
                    "clickStreamData",
                    AnalyticsUtil.createAnalyticsPayload(analyticsPayloadJSON)
                )
            }
        }
    }

    /**
     * Re-injects the current jScript without rebuilding it, posted to the UI thread. When there is
     * no web view activity it does nothing.
     */
    fun loadHidingScript()
    {
        KrakenApplication.getWebviewActivity()?.let {
            it.runOnUiThread(Runnable {
                try {
                    webViewOperationHandler?.loadUrlIntoWebview("javascript:$jScript")
                    Logger.e(
                        TAG,
                        "loadHidingScript :: Loading Hiding Script :: Script is $jScript"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e(TAG, "loadHidingScript :: ${e.toString()}")
                    CrashlyticsUtility.logException(e)
                }
            })
        }

    }
}
