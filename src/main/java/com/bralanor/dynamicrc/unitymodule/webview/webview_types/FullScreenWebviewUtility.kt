/*
 * Drives one full-screen web view journey: launchJourney reads the launch metadata into flags,
 * builds the load URL, picks an orientation and asks a WebviewOperation to create the view. The
 * lifecycle, navigation and error callbacks that follow read that shared state: webLoadUrl, the
 * journey flags, the performance trace and the navigation count. Add-cash pages hand their
 * page-start, create and URL-override events to a per-webview manager from WebviewHandlerFactory.
 * setupCommInterface stores the comm interface that launchJourney passes into its
 * WebviewOperation. onDestroy and onFinish reset the runtime flags and registrations that launch
 * set.
 */
package com.bralanor.dynamicrc.unitymodule.webview.webview_types

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.commUtil.PaymentEventEmitUtil
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebViewHelper
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebviewOperation
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.webview.PurchaseInfoModel
import com.bralanor.coregame.common.model.webview.URLType
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.eds.EdsMessageHandler
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.json.MrcHandling
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewUtility
import com.bralanor.dynamicrc.unitymodule.webview.handler.JsInterfaceHandler
import com.bralanor.dynamicrc.unitymodule.webview.handler.factory.WebviewHandlerFactory
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.communication.WebviewRequestEventHandler
import com.bralanor.pgwebview.communication.external.eventbus.events.JsInterfaceHolder
import com.bralanor.pgwebview.models.CustomWebviewResponse
import com.bralanor.pgwebview.models.WebViewConfiguration
import com.google.firebase.perf.FirebasePerformance
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 * Full-screen variant of BaseWebviewUtility; each instance keeps one journey's URL, flags and
 * trace between launchJourney and the callbacks that follow.
 */
class FullScreenWebviewUtility : BaseWebviewUtility() {
    private val TAG = "FullScreenJourney"

    /**
     * Default configuration, with only the custom user agent set; a tutorial launch replaces it
     * with one that also lets media play without a user gesture.
     */
    override var mWebViewConfiguration: WebViewConfiguration = WebViewConfiguration(
        customUserAgent = NativeUtil.getCustomUserAgent()
    )

    @Throws(JSONException::class)
    override fun launchJourney(
        webviewId: String,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        url: String,
        webviewType: String,
        showLoader: Boolean,
        orientationInfo: String,
        metaDataJson: JSONObject
    ) {
        // When offline, a toast is shown on the web view activity, or failing that on the current
        // activity, and no view is created.
        if (!ConnectionStatusReceiver.isConnected()) {
            if (KrakenApplication.getWebviewActivity() != null) {
                showInternetDisconnectMessage(KrakenApplication.getWebviewActivity())
            } else if (KrakenApplication.getCurrentActivity() != null) {
                showInternetDisconnectMessage(KrakenApplication.getCurrentActivity())
            }
            return
        }
        // Uses the eventCommInterface stored by setupCommInterface, so that call has to come first
        // for this operation to get the interface.
        webViewOperationHandler = WebviewOperation(webviewId, eventCommInterface)

        // purchase_info holds a JSON string, parsed here into the model that
        // createUrlForRoyalEntryAddCash later reads.
        if (metaDataJson.has("purchase_info")) mPurchaseInfoModel = Gson().fromJson(
            metaDataJson.optString("purchase_info"), object :
                TypeToken<PurchaseInfoModel?>() {}.type
        )
        // The opt getters return "", false or 0 for missing keys, so a missing EXTRA_DIRECTION
        // reads as 0 and later counts as the entry-animation case.
        mExtraCallbackObject = metaDataJson.optString("EXTRA_CALLBACK_OBJECT")
        mExtraCallbackFunction = metaDataJson.optString("EXTRA_CALLBACK_FUNCTION")
        mExtraDirection = metaDataJson.optInt("EXTRA_DIRECTION")
        mExtraCallbackData = metaDataJson.optString("EXTRA_CALLBACK_DATA")
        isRumbleOnBoardingJourney = metaDataJson.optBoolean("IS_RUMBLE_ONBOARDING_JOURNEY")
        isMMOnBoardingJourney = metaDataJson.optBoolean("IS_MM_ONBOARDING_JOURNEY")
        isSideWinsJourney = metaDataJson.optBoolean("IS_SW_ONBOARDING_JOURNEY")
        isSpinRummyJourney = metaDataJson.optBoolean("IS_SPIN_AND_GO_JOURNEY")
        downtime = metaDataJson.optBoolean("down_time")
        addCashFromRoyalEntry = metaDataJson.optBoolean("addCashFromRoyalEntry")
        isAddCashGT = metaDataJson.optBoolean("isAddCashGT")
        isTutorialWebview = metaDataJson.optBoolean("isTutorialWebview")
        dlSource = metaDataJson.optString("dl_source_of_invocation")
        dlScreenType = metaDataJson.optString("screen_type")
        dlInferredUrl = metaDataJson.optString("inferred_url")

        // These two onboarding types replace any supplied callback data with a fixed close
        // payload.
        if (isMMOnBoardingJourney)
            mExtraCallbackData = "{\"type\":\"MM\",\"action\":\"close\"}"
        if (isSideWinsJourney)
            mExtraCallbackData = "{\"type\":\"SW\",\"action\":\"close\"}"

        // Has to run after the flags above, because it reads addCashFromRoyalEntry to decide
        // whether to rebuild the URL.
        setupWebViewUrl(url)

        // The trace is named after the endpoint of the final load URL; onPageStarted starts it and
        // onPageFinished stops it.
        val performance = FirebasePerformance.getInstance()
        val actualTag = getUrlEndPoint(webLoadUrl)
        mPerformanceTrace = performance.newTrace(actualTag)
        // indexOf greater than 0 matches "forgot" or "register" at any position after the first
        // character; such pages load without session cookies.
        if (url.indexOf("forgot") > 0 || url.indexOf("register") > 0) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeSessionCookie()
        }
        KrakenUnityBridge.unityGameController.stopLoading()

        // Marks a web view as open; onDestroy sets this back to false.
        if (!RunTimeVarsUtility.getBooleanRunTimeVar("webviewFlag", false))
            KrakenApplication.updateRuntimeVar("webviewFlag", true)

        relaunchIfApplicable()
        CookieSyncManager.getInstance().sync()
        // Receives the caller's URL rather than webLoadUrl; only its "rcspa" check affects how the
        // script is wrapped.
        buildHidingScript(url)
        // A tutorial launch discards the URL built by setupWebViewUrl and loads a page built from
        // runtime vars instead.
        if (isTutorialWebview) {
            val sourceOfInvocation = metaDataJson.optString("sourceOfInvocation")
            val gbUrl = metaDataJson.optString("tutorial_url")
            val startScreen = metaDataJson.optString("tutorialStart")
            val endScreen = metaDataJson.optString("tutorialEnd")
            // tutorial_url only chooses the branch; its value is not part of the loaded address.
            if (gbUrl != null && !gbUrl.isBlank()) {
                webLoadUrl =
                    UrlUtility.webUrl + RunTimeVarsUtility.getStringRunTimeVar("tutorialBaseUrl") + "?start_screen=" + startScreen + "&end_screen=" + endScreen + "&loginSource=" + sourceOfInvocation
            } else {
                webLoadUrl =
                    UrlUtility.webUrl + "/" + RunTimeVarsUtility.getStringRunTimeVar("gameDemoPage") + "&soi=" + sourceOfInvocation
            }
            // The custom response tagged "tutorial" and the new configuration are passed straight
            // to createWebView.
            mCustomWebviewResponse = CustomWebviewResponse(true, "tutorial")
            mWebViewConfiguration = WebViewConfiguration(
                mediaPlaybackRequiresUserGesture = false,
                customUserAgent = NativeUtil.getCustomUserAgent()
            )
        }
        // Reset password depends on the flavor; otherwise pan, or any URL not asking for portrait, opens in landscape
        val ornt = if (
            if (NativeUtil.isResetPasswordUrl(url)) !FlavorManager.isAnyMECFlavor()
            else url.contains("pan") || !NativeUtil.isAddCashURL(url) &&
                    orientationInfo != "portrait" && !url.contains("kyc") && !getOrientationFromQueryParams(
                url
            ).equals(
                "portrait", ignoreCase = true
            )
        ) "landscape" else "portrait"

        var entryAnimInfo = ""
        // The slide-in animation is sent only for MM onboarding moving in direction 0; every other
        // launch passes an empty string.
        if (isMMOnBoardingJourney && mExtraDirection == 0) {
            val obj = JSONObject()
            obj.put("isEntryAnimationRequired", true)
            obj.put(
                "entryAnimationResource",
                R.anim.slide_in_right
            )
            entryAnimInfo = obj.toString()
        }
        // For KYC pages the initiation point from metadata is written into webLoadUrl before the
        // view is created.
        if (url.contains("kyc")) {
            Logger.d(TAG, "kyc url:: $url | $webLoadUrl")
            val initiationPoint: String =
                metaDataJson.optString("initiationPoint")
            setKycInitiationPoint(initiationPoint)
        }
        // ornt example: "/kyc/home" gives portrait, "/lobby?orientation=portrait" gives portrait,
        // "/lobby" with orientationInfo "" gives landscape, and any URL containing "pan" that is
        // not a reset-password URL gives landscape.
        webViewOperationHandler?.createWebView(
            webLoadUrl, x, y, width, height, "FULLSCREEN",
            entryAnimInfo, showLoader, ornt, mCustomWebviewResponse, mWebViewConfiguration
        )
        Logger.i(TAG, "launchJourney :: Loading Url is :: $webLoadUrl")
    }

    /**
     * getQueryParameter returns null when the parameter is absent, and toString turns that into
     * "null", which never equals "portrait".
     */
    private fun getOrientationFromQueryParams(url: String): String {
        val uri = Uri.parse(url)
        return uri.getQueryParameter("orientation").toString()
    }

    /**
     * Opens the splash screen unless the runtime var says the app was started from it.
     */
    private fun relaunchIfApplicable() {
        if (!RunTimeVarsUtility.getBooleanRunTimeVar("isLaunchedFromSplashScreen")) {
            WebViewHelper.launchSplashScreen()
        }
    }

    /**
     * Rewrites an existing initiationPoint value and then tags the URL with src=kycRejectedAlert.
     */
    private fun setKycInitiationPoint(initiationValue: String) {
        Logger.d(TAG, "setKycInitiationPoint:: $initiationValue")

        if (!initiationValue.isBlank()) {
            // Example: ".../kyc?initiationPoint=home&x=1" with "alert" becomes
            // ".../kyc?initiationPoint=alert&x=1"; if the URL has no initiationPoint parameter,
            // the replace leaves it unchanged.
            val urlSplit = webLoadUrl.split(Regex("\\?")).toTypedArray()
            var updatedUrl = urlSplit[0] + "?"
            updatedUrl += urlSplit[1].replace(
                Regex("initiationPoint=[^&]+"),
                "initiationPoint=" + initiationValue
            )
            webLoadUrl = updatedUrl
            Logger.d(TAG, "initiationPoint changed to $webLoadUrl")
        }
        // The src tag is appended even when the initiation value is blank, using "&" or "?"
        // depending on whether a query already exists.
        webLoadUrl =
            if (webLoadUrl.contains("?")) "$webLoadUrl&src=kycRejectedAlert" else webLoadUrl + "?src=kycRejectedAlert"
        Logger.d(TAG, "final kyc url:: $webLoadUrl")
    }

    /**
     * Only the two payment request codes are handled; the result data is parsed as JSON, which
     * throws on malformed input, and broadcast under the matching provider label.
     */
    @Throws(JSONException::class)
    override fun onActivityResult(
        webviewId: String,
        url: String,
        requestCode: Int,
        resultCode: Int,
        intentDataInJSON: String
    ) {
        val provider: String
        Logger.i(TAG, "onActivityResult :: Webview Id is $webviewId")
        when (requestCode) {
            101 -> provider = "Phonepe"
            112 -> provider = "Razorpay"
            else -> return
        }
        val obj = JSONObject(intentDataInJSON)
        PaymentEventEmitUtil.broadcastPaymentResponse(obj, provider)
        Logger.i(TAG, "onActivityResult :: UPI response :: $obj")
    }

    /**
     * While downtime is set, back presses are ignored.
     */
    @Throws(JSONException::class)
    override fun onBackPress(webviewId: String) {
        Logger.e(TAG, "onBackPress :: Webview Id is :: $webviewId")
        if (downtime) return
        // Sends the Royal Entry failure result first, so leaving the page reports the purchase as
        // not completed.
        setResultForRoyalEntryAddCash()
        // The inner alternatives also include "rcspa", so any URL containing "rcspa" sends Lego
        // event 6 to the page and every other URL steps back in the web view's history.
        if (webLoadUrl.contains("rcspa") && (NativeUtil.isAddCashURL(webLoadUrl)
                    || webLoadUrl.contains("kyc") || webLoadUrl.contains("pan")
                    || webLoadUrl.contains("account") || webLoadUrl.contains("withdraw") || webLoadUrl.contains(
                "rcspa"
            ))
        ) {
            sendLegoEventToWebview(6, null, webViewOperationHandler)
        } else if (webViewOperationHandler != null) {
            webViewOperationHandler!!.goBackInWebview()
        }
    }

    override fun onCanGoBack(webviewId: String, canGoBack: Boolean) {
        Logger.e(TAG, "onCanGoBack :: Webview Id is :: $webviewId")
    }

    override fun onCanGoForward(webviewId: String, canGoFwd: Boolean) {
        Logger.e(TAG, "onCanGoForward :: Webview Id is $webviewId")
    }

    /**
     * Add-cash pages get their payment module set up by this webview's manager as soon as the view
     * exists.
     */
    @Throws(JSONException::class)
    override fun onCreate(webviewId: String) {
        Logger.e(TAG, "onCreate :: Webview Id is :: $webviewId")
        if (NativeUtil.isAddCashURL(webLoadUrl)) {
            WebviewHandlerFactory.getManager(webviewId).performAction("INIT_PG_PAYMENT_MODULE")
        }
    }

    /**
     * Undoes what launchJourney set: the id mapping, the webviewFlag, add-cash and KYC progress
     * flags, and it lets EDS messages be processed again.
     */
    @Throws(JSONException::class)
    override fun onDestroy(webviewId: String) {
        Logger.i(TAG, "onDestroy :: Webview Id is $webviewId")
        if (RunTimeVarsUtility.getBooleanRunTimeVar("isPokerMainApplication")) {
            KrakenApplication.updateRuntimeVar("FROM_POKER_TO_RC_WEBVIEWS", true)
        }
        closeWebview()
        BaseWebviewUtility.utilityWebviewIdMap.remove(webviewId)
        EdsMessageHandler.setIsProcessMessage(true)
        KrakenApplication.updateRuntimeVar("webviewFlag", false)
        KrakenApplication.updateRuntimeVar("isAddCashInProgress", false)
        KrakenApplication.updateRuntimeVar("isKycForNativeInitiated", false)
    }

    /**
     * Clearing downtime lets back presses work on the next journey handled by this instance; the
     * per-webview manager is released here.
     */
    override fun onFinish(webviewId: String) {
        Logger.i(TAG, "onFinish :: Webview Id is $webviewId")
        downtime = false
        WebviewHandlerFactory.removeManager(webviewId)
    }

    override fun onMaximized(webviewId: String) {
        Logger.e(TAG, "onMaximized :: Webview Id is $webviewId")
    }

    override fun onMinimized(webviewId: String) {
        Logger.e(TAG, "onMinimized :: Webview Id is $webviewId")
    }

    /**
     * A tutorial reaches the base handling only on its first page finish or error; isTutorialShown
     * is set on every other path too.
     */
    @Throws(JSONException::class)
    override fun onPageFinished(webviewId: String, url: String) {
        Logger.i(TAG, "onPageFinished :: Webview Id is $webviewId :: Url is $url")
        // Profile analytics: record when the page finished loading
        NativeUtil.getPLOProfileAnalyticsData().setOnPageFinishedTS(System.currentTimeMillis())
        if (mPerformanceTrace != null) mPerformanceTrace!!.stop()
        if (isTutorialWebview && isTutorialShown) return
        isTutorialShown = true
        super.onPageFinished(webviewId, url)
    }

    /**
     * Add-cash pages, unless opened as the GT variant, are handled by the manager instead of the
     * base class.
     */
    @Throws(JSONException::class)
    override fun onPageStarted(webviewId: String, url: String) {
        Logger.i(TAG, "onPageStarted :: Webview Id is $webviewId :: Url is $url")
        // Profile analytics: record when the page started loading
        NativeUtil.getPLOProfileAnalyticsData().setOnPageStartedTS(System.currentTimeMillis())
        if (mPerformanceTrace != null) mPerformanceTrace!!.start()
        if (NativeUtil.isAddCashURL(url) && !isAddCashGT) {
            WebviewHandlerFactory.getManager(webviewId).performAction("ON_ADD_CASH_PAGE_STARTED", url)
        } else {
            super.onPageStarted(webviewId, url)
        }
    }

    /**
     * onPause and onResume mute and unmute tutorial sound by running script in the page.
     */
    override fun onPause(webviewId: String) {
        Logger.e(TAG, "onPause :: Webview Id is $webviewId")
        if (isTutorialWebview) {
            if (webViewOperationHandler != null) webViewOperationHandler!!.loadUrlIntoWebview("javascript:tutorial.soundControl(false);")
        }
    }

    /**
     * The base error handling always runs; setting the flag afterwards makes a later tutorial
     * onPageFinished return early.
     */
    @Throws(JSONException::class)
    override fun onReceivedError(webviewId: String, errorCode: Int, description: String, failingUrl: String) {
        Logger.e(TAG, "onReceivedError :: Webview ID is $webviewId :: Error Code is $errorCode")
        super.onReceivedError(webviewId, errorCode, description, failingUrl)
        if (isTutorialWebview && isTutorialShown) return
        isTutorialShown = true
    }


    override fun onResponseFromNative(pgEvent: PGEvent) {
        Logger.e(TAG, "onResponseFromNative :: Got Response from Native :: PgEvent is $pgEvent")
    }

    /**
     * Re-injects the hiding script; after the isWhatsAppLaunched flag is seen, the view goes back
     * one page once and the flag is cleared.
     */
    @Throws(JSONException::class)
    override fun onRestart(webviewId: String) {
        Logger.e(TAG, "onRestart :: WebviewId is :: $webviewId")
        loadHidingScript()
        if (RunTimeVarsUtility.getBooleanRunTimeVar("isWhatsAppLaunched")) {
            if (webViewOperationHandler != null) webViewOperationHandler!!.goBackInWebview()
            KrakenApplication.updateRuntimeVar("isWhatsAppLaunched", false)
        }
    }

    override fun onResume(webviewId: String) {
        Logger.e(TAG, "onResume :: Webview Id is $webviewId")
        if (isTutorialWebview) {
            if (webViewOperationHandler != null) webViewOperationHandler!!.loadUrlIntoWebview("javascript:tutorial.soundControl(true);")
        }
        // Pending KYC data saved in preferences is forwarded as Lego event 312 and then cleared,
        // so it is delivered only once.
        val kycUpdateData: String? = PreferenceManager.getInstance().kycUpdateData
        if (!kycUpdateData.isNullOrBlank()) {
            Log.e(TAG, "onResume :: Sending KYC data to Lego Server...")
            BaseWebviewUtility.sendLegoEventToWebview(
                312,
                PreferenceManager.getInstance().kycUpdateData,
                webViewOperationHandler
            )
            PreferenceManager.getInstance().setKycUpdateData("")
        }
    }

    /**
     * Location check result: any payload containing "error" stops loading, and the four location
     * error codes close the view; other errors fall through to the page-start step.
     */
    @Throws(JSONException::class)
    fun onValidLocationResponse(
        payloadInfo: String,
        source: String,
        url: String,
        webviewId: String
    ) {
        if (payloadInfo.contains("error")) {
            if (webViewOperationHandler != null) webViewOperationHandler!!.stopLoadingWebview()
            // The payload must be valid JSON here, or a JSONException propagates to the caller.
            val jsonObject = JSONObject(payloadInfo)
            val errorcode =
                jsonObject.optString("errorCode")
            if (errorcode.isNotEmpty() && (errorcode == "LOCATION_TECH_ERROR" || errorcode == "LOCATION_GPS_ERROR" || errorcode == "LOCATION_PERMISSION_ERROR" || errorcode == "LOCATION_MOCK_ERROR")) {
                closeWebview()
                return
            }
        }
        // Only a check that began at page start resumes the base onPageStarted handling.
        if (source == "onPageStarted") {
            super.onPageStarted(webviewId, url)
        }
        return
    }

    /**
     * A render crash is only reported, as both a logged message and an exception.
     */
    override fun onWebviewCrashed(webviewId: String, url: String) {
        Log.e(TAG, "onWebviewCrashed :: WebviewId is :: $webviewId :: Crashing url is :: $url")
        CrashlyticsUtility.logError("FullScreen Webview Crashed for url :: $url")
        CrashlyticsUtility.logException(Exception("FullScreen Webview :: onRenderProcessGone :: Stopping WebView for Url :: $url"))
    }

    /**
     * Registers a JsInterfaceHandler bound to this instance under the page-visible name "Android"
     * for this webview id.
     */
    override fun setupCommInterface(webviewId: String, commInterface: ComplexLayerCommInterface) {
        eventCommInterface = commInterface
        this.webviewId = webviewId

        val customJsInterfaceList = ArrayList<JsInterfaceHolder>()

        val jsInterfaceHandler = JsInterfaceHandler(this)
        val jsInterfaceHolder = JsInterfaceHolder("Android", jsInterfaceHandler)
        customJsInterfaceList.add(jsInterfaceHolder)

        WebviewRequestEventHandler.addJsInterfaceEntry(webviewId, customJsInterfaceList)
    }

    /**
     * Any request classified IGNORE closes the view.
     */
    @Throws(JSONException::class)
    override fun shouldInterceptRequest(webviewId: String, url: String) {
        Logger.i(TAG, "shouldInterceptRequest :: Webview Id is $webviewId :: Url is :: $url")
        val urlType = WebViewHelper.getUrlType(url)
        if (urlType == URLType.IGNORE) webViewOperationHandler?.closeWebview()
    }

    @Throws(JSONException::class)
    override fun shouldOverrideUrlLoading(webviewId: String, url: String) {
        Logger.i(TAG, "shouldOverrideUrlLoading :: Webview Id is $webviewId :: Url is :: $url")
        // Counts navigations; setResultForRoyalEntryAddCash reports a failure only after at least
        // one.
        count++;
        // Non-http links that contain "tel" or "mailto" close the view and open through an
        // ACTION_VIEW intent; checking continues below afterwards.
        if (!url.contains("http")
            && (url.contains("tel") || url.contains("mailto"))
        ) {
            webViewOperationHandler?.closeWebview()
            val webviewActivity = KrakenApplication.getWebviewActivity()
            webviewActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        val urlType = WebViewHelper.getUrlType(url)
        if (urlType == URLType.IGNORE) webViewOperationHandler?.closeWebview()
        // Add-cash navigations are also passed to the manager, whatever the checks above did.
        if (NativeUtil.isAddCashURL(url)) {
            WebviewHandlerFactory.getManager(webviewId).performAction("ON_ADD_CASH_SHOULD_OVERRIDE_URL", url)
        }
    }


    /**
     * Splits the MRChandling runtime list: entries with an empty cta become hiding scripts keyed
     * by URL, and the others fill ctaMap.
     */
    private fun buildHidingScript(sourceUrl: String) {
        try {
            // A missing runtime var leaves hideHtmlScript unchanged; a list of another type fails
            // the cast and ends in the catch below.
            if (KrakenApplication.getRuntimeVars()["MRChandling"] == null) return

            val mrcUrlList: List<MrcHandling> =
                KrakenApplication.getRuntimeVars()["MRChandling"] as List<MrcHandling>
            for (mrcHandling in mrcUrlList) {
                if (mrcHandling.cta == "") {
                    hidingScriptMap[mrcHandling.url] =
                        WebViewHelper.createJScript(mrcHandling)
                } else {
                    ctaMap[mrcHandling.url] = mrcHandling.cta
                }
            }
            // Only the "*" entry is appended to hideHtmlScript. For non-"rcspa" sources it is
            // wrapped to run on DOMContentLoaded, for example: listener opening, the script, then
            // "});".
            if (hidingScriptMap.containsKey("*")) {
                if (!sourceUrl.contains("rcspa")) {
                    hideHtmlScript += "document.addEventListener(\"DOMContentLoaded\", function(event) {"
                }
                hideHtmlScript += hidingScriptMap["*"]
                if (!sourceUrl.contains("rcspa")) {
                    hideHtmlScript += "});"
                }
            }

            Logger.i(TAG, "buildHidingScript :: The hidding Script is :: $hideHtmlScript")
        } catch (exception: Exception) {
            CrashlyticsUtility.logException(exception)
            exception.printStackTrace()
            Logger.e(TAG, "buildHidingScript :: Error in building HTMLHiding Script :: $exception")
        }

    }

    /**
     * Replaces webLoadUrl entirely with baseUrl, the path and the ticket, amount, instalment,
     * offline and payable values from the purchase model, and marks add cash as in progress until
     * onDestroy.
     */
    private fun createUrlForRoyalEntryAddCash(url: String) {
        try {
            KrakenApplication.updateRuntimeVar("isAddCashInProgress", true)
            // With a null purchase model, each value appears in the URL as the text "null".
            webLoadUrl =
                (baseUrl + url + "?" + "ticketId=" + mPurchaseInfoModel?.mTicketId + "&" +
                        "amount=" + mPurchaseInfoModel?.mAmount + "&" + "isInstallment=" + mPurchaseInfoModel?.mIsInstalment + "&" + "widgetsource=royal_entry" + "&" +
                        "isOffline=" + mPurchaseInfoModel?.mIsOffline + "&payableAmount=" + mPurchaseInfoModel?.mAmount)
            Log.e(TAG, "createUrlForRoyalEntryAddCash :: Created Url is for Royal Entry :: $webLoadUrl")
        } catch (exception: Exception) {
            Log.e(
                TAG,
                "createUrlForRoyalEntryAddCash :: Got Exception while creating url for Add Cash for Royal Entry. Exception is " + exception.message
            )
        }
    }

    /**
     * Reports a failed Royal Entry purchase to the client; the result is itself a JSON string
     * holding tournamentSuccessData.
     */
    @Throws(JSONException::class)
    private fun setResultForRoyalEntryAddCash() {
        if (addCashFromRoyalEntry && count > 0) {
            val jsonObject = JSONObject()
            jsonObject.put("isSuccess", false)
            val resObj = JSONObject()
            resObj.put("tournamentSuccessData", "{\"errorMessage\": \"Failure! Your transaction could not go through.\"}")
            jsonObject.put("result", resObj.toString())
            sendMessageToClient("UNITY_WEBVIEW_ROYAL_ENTRY_RESPONSE", jsonObject.toString())
        }
    }

    /**
     * Example: "/addcash" becomes baseUrl + "addcash?multipleWebViewEnable=true", then the saved
     * deep link params are appended.
     */
    private fun setupWebViewUrl(url: String) {
        var url = url
        if (url.isNotEmpty()) {
            val firstChar = url.substring(0, 1)
            if (firstChar == "/") {
                url = url.substring(1)
            }
        }
        // Absolute URLs on the recognised hosts are kept as they are; relative paths and other
        // hosts are prefixed with baseUrl.
        webLoadUrl =
            if (isOwnDomainUrl(url)) url else baseUrl + url
        webLoadUrl = if (webLoadUrl.contains("?")) "$webLoadUrl&multipleWebViewEnable=true" else "$webLoadUrl?multipleWebViewEnable=true"
        // Append the deep link query params to add cash URLs.
        if (NativeUtil.isAddCashURL(webLoadUrl)) {
            val queryParamsFromDL: String = PreferenceManager.getInstance().queryParamsDL
            if (queryParamsFromDL.isNotEmpty()) {
                webLoadUrl = if (webLoadUrl.contains("?")) {
                    "$webLoadUrl&$queryParamsFromDL"
                } else {
                    "$webLoadUrl?$queryParamsFromDL"
                }
                Log.e(TAG, "setupWebViewUrl :: Loading Url is :: $webLoadUrl")
            }
            // Deep link params are cleared whenever an add-cash URL is built, so they are used by
            // one launch only.
            PreferenceManager.getInstance().setQueryParams("")
        }
        if (addCashFromRoyalEntry) {
            // Gets the path without its leading slash, so baseUrl + url does not double the
            // separator.
            createUrlForRoyalEntryAddCash(url)
        }
    }

    /**
     * A URL without a host, such as a relative path, returns false. Otherwise the host must equal
     * one of three fixed domains or end with a dot followed by one of them, compared ignoring
     * case.
     */
    private fun isOwnDomainUrl(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        val labels = host.split('.')
        return host.equals("bralanor.com", ignoreCase = true) ||
                host.endsWith(".bralanor.com", ignoreCase = true) ||
                host.equals("rummycircle.com", ignoreCase = true) ||
                host.endsWith(".rummycircle.com", ignoreCase = true) ||
                (labels.size >= 2 && host.equals("my11circle.com", ignoreCase = true)) ||
                host.endsWith(".my11circle.com", ignoreCase = true)
    }

    /**
     * The toast is skipped for a null or finishing activity and is posted to its UI thread, so it
     * can be called from any thread.
     */
    private fun showInternetDisconnectMessage(activity: Activity?) {
        if (activity != null && !activity.isFinishing) {
            activity.runOnUiThread {
                Toast.makeText(
                    activity,
                    "Oops! You seem to be disconnected. Kindly retry after sometime",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

}
