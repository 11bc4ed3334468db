package com.bralanor.dynamicrc.unitymodule.webview.handler

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebViewHelper
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.webview.AddCashBranchEventData
import com.bralanor.coregame.common.model.webview.PurchaseInfoModel
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.analytics.firebase.FirebaseAnalyticsUtility
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewUtility
import com.bralanor.dynamicrc.unitymodule.webview.handler.factory.WebviewHandlerFactory
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.custom.PGWebView
import com.bralanor.pgwebview.custom.WebJsCommInterface
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.json.JSONObject
import com.google.gson.reflect.TypeToken

class JsInterfaceHandler (private val webviewUtility : BaseWebviewUtility) : WebJsCommInterface {
    private val TAG = "JsInterfaceHandler"

    /**
     * Overridden from WebJsCommInterface. It only writes an error-level log line and ignores the
     * webview it is given, so a back press reported this way changes nothing natively.
     */
    @JavascriptInterface
    override fun sendBackButtonEvent(webview: PGWebView) {
        Logger.e(TAG, "sendBackButtonEvent :: JavaScript Method called")
    }

    /**
     * Forwards the type code and the raw data string, unparsed, to handleMidProcessing on the
     * manager for this webview's id. What each type code means is decided there, not here.
     */
    @JavascriptInterface
    fun NativeActionHandler(type: Int, data: String) {
        Logger.i(TAG, "NativeActionHandler :: JavascriptInterface Method called :: type is $type :: Data is $data");
        WebviewHandlerFactory.getManager(webviewUtility.webviewId).handleMidProcessing(type, data)
    }

    /**
     * The closing path depends on isAddCashGT. In the add-cash case it uses closeMinMaxOverlay and
     * then reports onOverlayClosed to the native router, the same steps closeOverlay takes.
     * Otherwise it goes through closeWebview, which may also send onboarding callbacks and choose
     * an exit animation.
     */
    @JavascriptInterface
    fun RCLogoClick() {
        Logger.i(TAG, "RCLogoClick :: JavascriptInterface Method called")
        if(webviewUtility.isAddCashGT){
            closeMinMaxOverlay()
            // The event is sent only when a router interface is attached; without one the overlay
            // still closes but no event goes out. The payload is the success wrapper with an empty
            // result string.
            if (webviewUtility.eventCommInterface != null) {
                val eventInfo = EventInfo("onOverlayClosed", "unity_native_callback")
                val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
                val jsonObject = JSONObject()
                jsonObject.put("isSuccess", true)
                jsonObject.put("result", "")
                webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, jsonObject.toString(), defaultEventInfo), false, true)
            }
        }
        else{
            closeWebview();
        }
       
    }

    /**
     * Logs a clickstream click that carries trackingIdentifier, then asks the router to open the
     * kycUrl runtime var in a new portrait fullscreen webview. Unlike uploadNowClicked, it leaves
     * the current webview open, adds no query string and does not touch webviewFlag.
     */
    @JavascriptInterface
    fun UploadNowClick(trackingIdentifier: String) {
        Logger.i(TAG, "UploadNowClick :: JavascriptInterface Method called :: Tracking Identifier is $trackingIdentifier")
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(NativeUtil.getStringifyJson("gtm.click", null, null, null, null, trackingIdentifier, null, null, null, "/player/nativelobby.html")))
        if (webviewUtility.eventCommInterface != null) {
            val eventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
            val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
            val args = JSONObject()
            // A new random id is generated on every call, so two clicks produce two requests with
            // different webviewIds.
            args.put("webviewId", NativeUtil.generateRandomUUID())
            args.put("url", RunTimeVarsUtility.getStringRunTimeVar("kycUrl"))
            args.put("webviewType", "FULLSCREEN")
            args.put("orientation", "portrait")
            webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, args.toString(), defaultEventInfo))
        }
    }

    /**
     * The result is a string that holds serialized JSON, not a nested object, and jsonData goes in
     * as plain text under the lowercase key jsondata. For widget banner, actionType 2 and jsonData
     * {} the result text is {"actionType":2,"widget":"banner","jsondata":"{}"}, escaped once more
     * inside the outer reply.
     */
    @JavascriptInterface
    fun WidgetActionHandler(widget: String, actionType: Int, jsonData: String) {
        Logger.i(TAG, "WidgetActionHandler :: JavascriptInterface Method called :: Widget is $widget :: Action Type is $actionType :: Json data is $jsonData")
        val jsonObject = JSONObject()
        jsonObject.put("isSuccess", true)
        jsonObject.put("result", JSONObject().put("actionType", actionType).put("widget", widget).put("jsondata", jsonData).toString())
        webviewUtility.sendMessageToClient("WidgetActionHandler", jsonObject.toString())
    }

    /**
     * Sends the id to the client under notificationDialogClick, wrapped as a success reply whose
     * result is the stringified object holding id. NotificationListCLick builds the same shape and
     * differs only in the event name.
     */
    @JavascriptInterface
    fun NotificationDialogClick(id: String) {
        Logger.i(TAG, "NotificationDialogClick :: JavascriptInterface Method called :: Id is $id")
        val jsonObject = JSONObject()
        jsonObject.put("isSuccess", true)
        jsonObject.put("result", JSONObject().put("id", id).toString())
        webviewUtility.sendMessageToClient("notificationDialogClick", jsonObject.toString())
    }

    /**
     * The page must use this exact spelling, including the capital L in CLick, because bridge
     * method names are matched exactly.
     */
    @JavascriptInterface
    fun NotificationListCLick(id: String) {
        Logger.i(TAG, "NotificationListCLick :: JavascriptInterface Method called :: Id is $id")
        val jsonObject = JSONObject()
        jsonObject.put("isSuccess", true)
        jsonObject.put("result", JSONObject().put("id", id).toString())
        webviewUtility.sendMessageToClient("notificationListClick", jsonObject.toString())
    }

    /**
     * Only logs; no popup state is changed natively.
     */
    @JavascriptInterface
    fun closeNotifierPopUp() {
        Logger.i(TAG, "closeNotifierPopUp :: JavascriptInterface Method called");
    }

    /**
     * The result here is the text of an empty JSON object, {}, whereas most other replies in this
     * class use an empty string.
     */
    @JavascriptInterface
    fun updateRoyalEntryAvailability() {
        Logger.d(TAG, "updateRoyalEntryAvailability :: JavascriptInterface Method called ");
        val jsonObject1 = JSONObject()
        jsonObject1.put("isSuccess", true);
        jsonObject1.put("result", JSONObject().toString());
        val finalReply = jsonObject1.toString()
        webviewUtility.sendMessageToClient("UNITY_WEBVIEW_UPDATE_RE_AVAILABILITY_RESPONSE", finalReply);
    }

    /**
     * Returns the value synchronously to the calling script, which receives it as a JavaScript
     * number.
     */
    @JavascriptInterface
    fun getPajPath(): Int {
        Logger.d(TAG, "getPajPath :: JavascriptInterface Method called ");
        return NativeUtil.getPaj2AbPath();
    }

    /**
     * Reports a tournament purchase outcome to analytics and to the client. The analytics call
     * needs purchase details, so it is skipped when mPurchaseInfoModel is null, but the client
     * reply is sent either way.
     */
    @JavascriptInterface
    fun getTournamentResponse(isSuccess: Boolean, data: String) {
        Logger.i(TAG, "getTournamentResponse :: JavascriptInterface Method called :: Success is $isSuccess :: Data is $data");

        val purchaseInfo : PurchaseInfoModel?= webviewUtility.mPurchaseInfoModel
        if(purchaseInfo != null){
            WebViewHelper.sendPurchaseResulAnalyticsEvent(isSuccess, purchaseInfo, data)
        }
        val finalData = JSONObject()
        finalData.put("tournamentSuccessData", data)
        // When mPurchaseInfoModel is null, Gson serializes it as the text null, so purchase_info
        // is always present in the result. Both fields end up inside a stringified result under
        // UNITY_WEBVIEW_ROYAL_ENTRY_RESPONSE.
        finalData.put("purchase_info", Gson().toJson(webviewUtility.mPurchaseInfoModel).toString())
                val jsonObject1 = JSONObject()
        // isSuccess passes on the page's own flag here, where most handlers in this class
        // hard-code true.
        jsonObject1.put("isSuccess", isSuccess);
        jsonObject1.put("result", finalData.toString());
        val finalReply = jsonObject1.toString()
        webviewUtility.sendMessageToClient("UNITY_WEBVIEW_ROYAL_ENTRY_RESPONSE", finalReply);
    }

    /**
     * Passes sourceOfInvocation unchanged to the client inside the stringified result. No native
     * screen is opened here.
     */
    @JavascriptInterface
    fun launchRoyalEntry(sourceOfInvocation: String) {
        Logger.d(TAG, "launchRoyalEntry :: JavascriptInterface Method called :: Source Of Invocation is $sourceOfInvocation ");
        val jsonObject1 = JSONObject()
        jsonObject1.put("isSuccess", true);
        jsonObject1.put("result", JSONObject().put("sourceOfInvocation", sourceOfInvocation).toString());
        val finalReply = jsonObject1.toString()
        webviewUtility.sendMessageToClient("UNITY_WEBVIEW_ROYAL_ENTRY_LAUNCH_RESPONSE", finalReply);
    }

    /**
     * Sends AddCashHooksShowFMG to the router with an empty successful result and the same extra
     * arguments (false, true) that the overlay-closed events use. Nothing is sent when
     * eventCommInterface is null.
     */
    @JavascriptInterface
    fun onUserDetailsSaved() {
        Logger.i(TAG, "onUserDetailsSaved :: JavascriptInterface Method called");
        if (webviewUtility.eventCommInterface != null) {
            val eventInfo = EventInfo("AddCashHooksShowFMG", "unity_native_callback")
            val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
            val jsonObject = JSONObject()
            jsonObject.put("isSuccess", true)
            jsonObject.put("result", "")
            webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, jsonObject.toString(), defaultEventInfo), false, true)
        }
    }

    /**
     * Relays the balance change to the router as onAddCashSuccess. The call carries no amount, so
     * the payload is only the empty success wrapper.
     */
    @JavascriptInterface
    fun onCashBalanceUpdated() {
        Logger.i(TAG, "onCashBalanceUpdated :: JavascriptInterface Method called");
        if (webviewUtility.eventCommInterface != null) {
            val eventInfo = EventInfo("onAddCashSuccess", "unity_native_callback")
            val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
            val jsonObject = JSONObject()
            jsonObject.put("isSuccess", true)
            jsonObject.put("result", "")
            webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, jsonObject.toString(), defaultEventInfo), false, true)
        }


    }

    /**
     * First closes the current webview through closeWebview, then after 300 ms on the main looper
     * starts the next page. URLs that NativeUtil.isAddCashURL accepts start the add-cash journey
     * through the manager; any other URL is opened by the router as a landscape overlay.
     */
    @JavascriptInterface
    fun loadOverlayPage(url: String) {
        Logger.i(TAG, "loadOverlayPage :: JavascriptInterface Method called :: Url is $url");
        closeWebview()
        // Posting to the main looper moves the follow-up off the bridge thread and places it after
        // the close request. webviewUtility.webviewId is read when the delayed block runs, not
        // when the page made the call.
        Handler(Looper.getMainLooper()).postDelayed({
            if (NativeUtil.isAddCashURL(url)) {
                // Add-cash is marked as in progress before the journey starts. In this class,
                // closeMinMaxOverlay is what sets the flag back to false.
                KrakenApplication.updateRuntimeVar("isAddCashInProgress", true);
                WebviewHandlerFactory.getManager(webviewUtility.webviewId).performAction("START_ADD_CASH_JOURNEY", url);
            } else {
                if (webviewUtility.eventCommInterface != null) {
                    val eventInfo =
                        EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
                    val defaultEventInfo =
                        EventInfo("unity_native_callback", "unity_native_callback")
                    // Both metaData fields are the two-character string {} rather than objects,
                    // and metaData is itself stringified into payload, so the receiver gets JSON
                    // nested as text at two levels.
                    val metaData = JSONObject()
                    metaData.put("data", "{}")
                    metaData.put("overlaySizeData", "{}")
                    val payload = JSONObject()
                    payload.put("url", url)
                    payload.put("webviewId", NativeUtil.generateRandomUUID())
                    payload.put("webviewType", "OVERLAY")
                    payload.put("orientation", "landscape")
                    payload.put("metaData", metaData.toString())
                    val eventData = PGEvent(eventInfo, payload.toString(), defaultEventInfo)
                    webviewUtility.eventCommInterface?.onRouterResponse(eventData)
                }
            }

        }, 300);


    }

    /**
     * Unlike loadOverlayPage, this closes directly through webViewOperationHandler. That leaves
     * webviewFlag as it was and produces no onboarding callback or exit animation. The new
     * landscape fullscreen webview is requested at once, with no delay.
     */
    @JavascriptInterface
    fun loadFullscreenPage(url: String) {
        Logger.d(TAG, "loadFullscreenPage :: JavascriptInterface Method called :: Url is $url");
        webviewUtility.webViewOperationHandler?.closeWebview()
        if (webviewUtility.eventCommInterface != null) {
            val eventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
            val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
            val args = JSONObject()
            args.put("webviewId", NativeUtil.generateRandomUUID())
            args.put("url", url)
            args.put("orientation", "landscape")
            args.put("webviewType", "FULLSCREEN")
            webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, args.toString(), defaultEventInfo))
        }
    }

    /**
     * playerId appears only in the log line. The call just closes the current webview through
     * closeWebview.
     */
    @JavascriptInterface
    fun openGameLayer(playerId: Int) {
        Logger.i(TAG, "closeDemo :: JavascriptInterface Method called :: PlayerId is :: $playerId");
        closeWebview()
    }

    /**
     * Does nothing when the app has no current activity. Otherwise it closes the webview and sets
     * isDemoLaunchedFromTutorial to true if a webview activity still exists and is not finishing
     * at that point. It does not start the demo itself.
     */
    @JavascriptInterface
    fun launchGameDemo(sourceOfInvocation: String) {
        Logger.d(TAG, "launchGameDemo :: JavascriptInterface Method called :: Source of Invocation $sourceOfInvocation");
        if (KrakenApplication.getCurrentActivity() == null) {
            return
        }
        closeWebview()
        val webviewActivity = KrakenApplication.getWebviewActivity()
        if (webviewActivity != null && !webviewActivity.isFinishing) {
            KrakenApplication.updateRuntimeVar("isDemoLaunchedFromTutorial", true);
        }
    }

    /**
     * Sends the URL through DeepLinkActivity with a VIEW action, tags it with the page's source,
     * and always sets dl_ignore_game_state to true. The activity is started from the webview
     * activity, so nothing starts when there is none.
     */
    @JavascriptInterface
    fun handleDeepLink(url: String, sourceOfInvocation: String) {
        Logger.i(TAG, "handleDeepLink :: JavascriptInterface Method called :: Url is $url :: Source is $sourceOfInvocation");
        val intent = Intent(KrakenApplication.getWebviewActivity(), DeepLinkActivity::class.java)
        intent.data = Uri.parse(url)
        intent.action = "android.intent.action.VIEW"
        intent.putExtra("dl_source_of_invocation", sourceOfInvocation)
        intent.putExtra("dl_ignore_game_state", true)
        KrakenApplication.getWebviewActivity()?.startActivity(intent)

    }

    /**
     * The order matters: the current webview is closed, the item and promo code are saved to
     * preferences, and then the add-cash journey starts with both in its URL. With acrMicroAppUrl
     * B, itemId 42 and promoCode P, the URL is
     * B?rewardStoreItemId=42&promoCode=P&acwTrackingSource=rewardStore.
     */
    @JavascriptInterface
    fun launchAddCashFromRewardStore(itemId: String, promoCode: String) {
        Logger.d(TAG, "launchAddCashFromRewardStore :: JavascriptInterface Method called :: Item Id is $itemId :: Promo Code is $promoCode")

        closeWebview()

        PreferenceManager.getInstance().setAddCashItemId(itemId)
        PreferenceManager.getInstance().setAddCashPromoCode(promoCode)
        val addCashUrl = RunTimeVarsUtility.getStringRunTimeVar("acrMicroAppUrl") + "?rewardStoreItemId=" + itemId + "&promoCode=" + promoCode + "&acwTrackingSource=rewardStore"
        // isAddCashInProgress is set before performAction, so the flag is already true while the
        // journey starts.
        KrakenApplication.updateRuntimeVar("isAddCashInProgress", true)
        WebviewHandlerFactory.getManager(webviewUtility.webviewId).performAction("START_ADD_CASH_JOURNEY", addCashUrl)
    }

    /**
     * Opens the URL with whatever app handles a generic VIEW intent. If no app can handle it,
     * startActivity throws, and the exception is only printed and reported; the page gets no
     * result either way.
     */
    @JavascriptInterface
    fun openBrowser(url: String) {
        Logger.i(TAG, "openBrowser :: JavascriptInterface Method called :: Url is $url");
        val openURL = Intent(android.content.Intent.ACTION_VIEW)
        val uri = Uri.parse(url)
        try {
            openURL.data = uri
            KrakenApplication.getWebviewActivity()?.startActivity(openURL)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Shows the system share chooser, titled Share to..., with the link as plain text. Failures
     * are reported to Crashlytics and otherwise ignored.
     */
    @JavascriptInterface
    fun shareToAll(link: String) {
        Logger.i(TAG, "shareToAll :: JavascriptInterface Method called :: link is $link");
        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, link)
            sendIntent.type = "text/plain"
            KrakenApplication.getWebviewActivity()?.startActivity(Intent.createChooser(sendIntent, "Share to..."))
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Uses the webview activity as the Toast context and shows the text for the short duration.
     */
    @JavascriptInterface
    fun showToast(toast: String) {
        Logger.i(TAG, "showToast :: JavascriptInterface Method called :: Toast is :: $toast");
        Toast.makeText(KrakenApplication.getWebviewActivity(), toast, Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs the same steps as the add-cash branch of RCLogoClick, but always. closeMinMaxOverlay
     * clears isAddCashInProgress, closes the webview and logs the click; then onOverlayClosed goes
     * to the router if one is attached.
     */
    @JavascriptInterface
    fun closeOverlay() {
        Logger.i(TAG, "closeOverlay :: JavascriptInterface Method called");
        closeMinMaxOverlay()
        if (webviewUtility.eventCommInterface != null) {
            val eventInfo = EventInfo("onOverlayClosed", "unity_native_callback")
            val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
            val jsonObject = JSONObject()
            jsonObject.put("isSuccess", true)
            jsonObject.put("result", "")
            webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, jsonObject.toString(), defaultEventInfo), false, true)
        }
    }

    /**
     * Closes directly through webViewOperationHandler, so webviewFlag and onboarding callbacks are
     * untouched. It then tells the client overlayClick with an empty successful result.
     */
    @JavascriptInterface
    fun overlayClick() {
        Logger.d(TAG, "overlayClick :: JavascriptInterface Method called")
        webviewUtility.webViewOperationHandler?.closeWebview()
        val jsonObject = JSONObject()
        jsonObject.put("isSuccess", true)
        jsonObject.put("result", "")
        webviewUtility.sendMessageToClient("overlayClick", jsonObject.toString())
    }

    /**
     * Returns early, with no analytics and no close, when there is no current activity. Otherwise
     * it sends a clickstream close_demo click and then closes the webview on the UI thread.
     */
    @JavascriptInterface
    fun closeDemo() {
        Logger.i(TAG, "closeDemo :: JavascriptInterface Method called ::");
        if (KrakenApplication.getCurrentActivity() == null) {
            return
        }
        val eventData = JSONObject()
        eventData.put("eventUrl", "")
        eventData.put("eventType", "event_type_clickstream")

        // Unlike most payloads here, eventMetaData is added as a JSON object, not a string, so
        // analytics receives eventData as a real nested object. Its time field is the current
        // millisecond count in string form.
        val eventMetaData = JSONObject()
        eventMetaData.put("event", "gtm.click")
        eventMetaData.put("id", "close_demo")
        eventMetaData.put("url", "/interactivedemo")
        eventMetaData.put("time", System.currentTimeMillis().toString())
        eventMetaData.put("userId", PreferenceManager.getInstance().userId)
        eventData.put("eventData", eventMetaData)
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(eventData.toString()))
        // The close is posted to the UI thread because bridge calls arrive on a background thread.
        // If there is no webview activity, the close is skipped entirely.
        KrakenApplication.getWebviewActivity()?.runOnUiThread { closeWebview() }

    }

    /**
     * Does nothing unless the response has a reload key. With reload true the webview is closed.
     * With reload false, or any value optBoolean does not read as true, the page is reloaded
     * instead.
     */
    @JavascriptInterface
    fun closeKYCJourneyOnNative(response: String) {
        Logger.i(TAG, "closeKYCJourneyOnNative :: JavascriptInterface Method called :: Response is :: $response")
        try {
            // Malformed JSON makes this constructor throw, and the catch below logs it. The
            // UI-thread block parses the response a second time when it runs.
            if (JSONObject(response).has("reload")) {
                KrakenApplication.getWebviewActivity()?.runOnUiThread {
                    // "reload" set to true closes the webview, otherwise the page is reloaded
                    if (!JSONObject(response).optBoolean("reload")) {
                        webviewUtility.webViewOperationHandler?.reloadWebview()
                    } else {
                        closeWebview()
                    }
                }
            }
        } catch (e: Exception) {
            CrashlyticsUtility.logException(e)
            e.printStackTrace()
            Logger.e(TAG, "closeKYCJourneyOnNative :: Got Exception in closeKYCJourneyOnNative :: $e")
        }
    }

    /**
     * Lets the page read the isKycForNativeInitiated runtime var synchronously as a boolean.
     */
    @JavascriptInterface
    fun isKYCFromNativeBanner(): Boolean {
        return RunTimeVarsUtility.getBooleanRunTimeVar("isKycForNativeInitiated");
    }

    /**
     * Adds the stored userId at the top level of the event and, when metadata_extra is present,
     * inside it too, then sends the result as clickstream data. For example, input {"id":"x"} goes
     * out as {"id":"x","userId":U}.
     */
    @JavascriptInterface
    fun sendEvent(analyticsJson: String) {
        Logger.d(TAG, "sendEvent :: JavascriptInterface Method called :: Analytics Json is $analyticsJson");
        var originalEvent: JSONObject
        try {
            originalEvent = JSONObject(analyticsJson)
            originalEvent.put("userId", PreferenceManager.getInstance().userId)
            if (originalEvent.has("metadata_extra")) {
                // getJSONObject throws when metadata_extra exists but is not an object, and that
                // case ends in the catch just like a parse error.
                val extraMetaData = originalEvent.getJSONObject("metadata_extra")
                extraMetaData.put("userId", PreferenceManager.getInstance().userId)
                originalEvent.put("metadata_extra", extraMetaData)
            }
        } catch (e: Exception) {
            // On any failure the whole event is replaced by an empty object, so {} is still sent
            // to analytics.
            originalEvent = JSONObject()
            CrashlyticsUtility.logException(e)
            e.printStackTrace()
            Logger.e(TAG, "sendEvent :: Exception while parsing Analytics Data :: Error is $e")
        }
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(originalEvent.toString()))
    }

    /**
     * Closes the current webview directly, then asks the router for a transparent portrait
     * fullscreen KYC page at kycUrl followed by ?src=EventDrivenOverlay, and finally sets
     * webviewFlag to true. While that flag is true, resumeCuratedJourney does not reopen its page.
     */
    @JavascriptInterface
    fun uploadNowClicked() {
        Logger.d(TAG, "uploadNowClicked :: JavascriptInterface Method called");
        try {
            webviewUtility.webViewOperationHandler?.closeWebview()
            if (webviewUtility.eventCommInterface != null) {
                val eventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
                val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
                val args = JSONObject()

                args.put("webviewType", "FULLSCREEN")
                args.put("webviewId", NativeUtil.generateRandomUUID())
                args.put("isBackGroundTransparent", true)
                args.put("orientation", "portrait")
                args.put("url", RunTimeVarsUtility.getStringRunTimeVar("kycUrl") + "?src=EventDrivenOverlay")
                // The extra true argument matches the one closeChatbotWebview passes when it opens
                // the KYC page.
                webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, args.toString(), defaultEventInfo), true)
            }
            KrakenApplication.updateRuntimeVar("webviewFlag", true);

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "uploadNowClicked :: Exception in uploadNowClicked :: Message is $e")
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Runs on the UI thread and does its work only while isFirstPage is true. The first call sets
     * the in-app dialog background unless webLoadUrl contains spin-and-go, then clears isFirstPage
     * so later document loads do nothing.
     */
    @JavascriptInterface
    @SuppressLint("ResourceType")
    fun documentLoaded() {
        KrakenApplication.getWebviewActivity()?.runOnUiThread {
            if (webviewUtility.isFirstPage) {
                val TAG_DOCUEMNT_LOADED = "documentLoaded :: ";
                Logger.i(TAG, TAG_DOCUEMNT_LOADED + "document is loaded  " + webviewUtility.webLoadUrl);
                try {
                    // Pages whose URL contains spin-and-go keep their own background; every other
                    // first page gets the dialog drawable.
                    if (!webviewUtility.webLoadUrl.contains("spin-and-go")) {
                        webviewUtility.webViewOperationHandler?.setBackgroundResource(R.drawable.in_app_dialog_bg)
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

                // The second block applies the drawable again and also sets a background color.
                // Each block catches its own NullPointerException, so a failure in either still
                // lets isFirstPage be cleared below.
                try {
                    if (!webviewUtility.webLoadUrl.contains("spin-and-go")) {
                        webviewUtility.webViewOperationHandler?.setBackgroundResource(R.drawable.in_app_dialog_bg)
                        webviewUtility.webViewOperationHandler?.setBackgroundColor(-0x1)
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
                // The flag is cleared inside the check, so the background is applied only on the
                // first document load.
                webviewUtility.isFirstPage = false
            }
        }
    }

    /**
     * Targets the YouTube app package with FLAG_ACTIVITY_NEW_TASK. If that start throws, the error
     * is recorded through FirebaseCrashlytics directly, and the fallback intent is started without
     * the new-task flag.
     */
    @JavascriptInterface
    fun openYoutube(url: String) {
        Logger.i(TAG, "openYoutube :: JavascriptInterface Method called :: Url is $url");
        val openURL = Intent(Intent.ACTION_VIEW)
        val uri = Uri.parse(url)

        try {
            openURL.data = uri
            openURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            openURL.setPackage("com.google.android.youtube")
            KrakenApplication.getWebviewActivity()?.startActivity(openURL)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // If the YouTube app can't be launched, open the url with any app that can view it
            val openURL = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            KrakenApplication.getWebviewActivity()?.startActivity(openURL)
        }
    }

    /**
     * Returns early when there is no current activity. Otherwise it closes the current webview and
     * asks the router for a landscape fullscreen tutorial webview running from START to ADDCASH
     * with source eds-overlay. The payload has no url, only these tutorial fields.
     */
    @JavascriptInterface
    fun launchNewGeoTutorial() {
        Logger.d(TAG, "launchNewGeoTutorial :: JavascriptInterface Method called ");
        if (KrakenApplication.getCurrentActivity() == null) {
            return
        }
        closeWebview()
        if (webviewUtility.eventCommInterface != null) {
            val eventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
            val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
            val event = JSONObject();
            event.put("webviewId", NativeUtil.generateRandomUUID());
            event.put("webviewType", "FULLSCREEN");
            event.put("tutorialStart", "START");
            event.put("tutorialEnd", "ADDCASH");
            event.put("tutorial_source", "eds-overlay");
            event.put("isTutorialWebview", true);
            event.put("orientation", "landscape");
            webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, event.toString(), defaultEventInfo))
        }
    }

    /**
     * Delegates to NativeUtil.launchApp with the package name and the data string; only the
     * package name is logged.
     */
    @JavascriptInterface
    fun openApp(packageName: String, data: String) {
        Logger.e(TAG, "openApp :: JavaScript Method Called :: PackageName is $packageName");
        NativeUtil.launchApp(packageName, data)
    }

    /**
     * The payload holds only initiationPoint, without the isSuccess and result wrapper used by
     * most router events. It is sent only when eventCommInterface is set.
     */
    @JavascriptInterface
    fun switchToReverieApp(initiationSource: String) {
        Logger.d(TAG, "switchToReverieApp :: JavascriptInterface Method called :: Initiation Source is $initiationSource");
        if (webviewUtility.eventCommInterface != null) {
            val eventInfo = EventInfo("switchToReverieApp", "unity_native_callback")
            val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
            val jsonObject = JSONObject()
            jsonObject.put("initiationPoint", initiationSource)
            webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, jsonObject.toString(), defaultEventInfo))
        }
    }

    /**
     * For zoneId 3, actionType open and url U, the result text is
     * {"actionType":"open","zoneId":3,"url":"U"}, so zoneId stays a number inside the stringified
     * result.
     */
    @JavascriptInterface
    fun EdsCTABtnClick(zoneId : Int, actionType : String,url : String) {
        Logger.i(TAG, "EdsCTABtnClick :: JavascriptInterface Method called :: ZoneId is $zoneId :: Action Type is $actionType :: Url is $url");
        val jsonObject = JSONObject()
        jsonObject.put("isSuccess", true)
        jsonObject.put("result", JSONObject().put("actionType", actionType).put("zoneId", zoneId).put("url", url).toString())
        webviewUtility.sendMessageToClient("EdsCTABtnClick", jsonObject.toString());
    }

    /**
     * Carries no data; the result is an empty string.
     */
    @JavascriptInterface
    fun EdsSidezoneBtnClick() {
        Logger.i(TAG, "EdsSidezoneBtnClick :: JavascriptInterface Method called");
        val jsonObject = JSONObject()
        jsonObject.put("isSuccess", true)
        jsonObject.put("result","")
        webviewUtility.sendMessageToClient("EdsSidezoneBtnClick", jsonObject.toString());
    }

    /**
     * The flag is sent under the lowercase key autoclose.
     */
    @JavascriptInterface
    fun EdsTopzoneBtnClick(isAutoclose :Boolean) {
        Logger.i(TAG, "EdsTopzoneBtnClick :: JavascriptInterface Method called :: AutoClose is $isAutoclose");
        val jsonObject = JSONObject()
        jsonObject.put("isSuccess", true)
        jsonObject.put("result", JSONObject().put("autoclose", isAutoclose).toString())
        webviewUtility.sendMessageToClient("EdsTopzoneBtnClick", jsonObject.toString());
    }

    /**
     * Packs both values into one comma-joined string. For example, tournament T1 with true becomes
     * the data string T1,true under createTournamentInfoPanel, and the receiver has to split it.
     */
    @JavascriptInterface
    fun launchTournamentDetails(tournamentId: String, isShowRoyalEntryWindowDismiss: Boolean) {
        Logger.d(TAG, "launchTournamentDetails :: JavascriptInterface Method called ::Tournament Id is $tournamentId :: Show Royal Entry Window Dismiss is :: $isShowRoyalEntryWindowDismiss");
        val jsonObject = JSONObject()
        jsonObject.put("isSuccess", true)
        jsonObject.put("result", JSONObject().put("data", tournamentId + "," + isShowRoyalEntryWindowDismiss).toString())
        webviewUtility.sendMessageToClient("createTournamentInfoPanel", jsonObject.toString());
    }

    /**
     * Tries the Maps app package first. If starting it throws, the same location URI is opened
     * with any app that handles VIEW.
     */
    @JavascriptInterface
    fun launchMaps(location: String) {
        Logger.i(TAG, "launchMaps :: JavascriptInterface Method called :: Location is $location");
        try {
            val gmmIntentUri = Uri.parse(location)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.`package` = "com.google.android.apps.maps";
            KrakenApplication.getWebviewActivity()?.startActivity(mapIntent);

        } catch (exception: Exception) {
            exception.printStackTrace();
            CrashlyticsUtility.logException(exception);
            val gmmIntentUri = Uri.parse(location);
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri);
            KrakenApplication.getWebviewActivity()?.startActivity(mapIntent);
        }
    }

    /**
     * Passes the data string straight into the analytics payload, without parsing it or adding
     * userId as sendEvent does.
     */
    @JavascriptInterface
    fun sendAnalytics(data: String) {
        Logger.i(TAG, "sendAnalytics :: JavascriptInterface Method called :: Data is $data");
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(data))
    }

    /**
     * Curated journey state and curated journey info live in two separate preference stores, both
     * under the key data. This returns an empty string when there is no webview activity or
     * nothing is stored.
     */
    @JavascriptInterface
    fun getCuratedJourneyState(): String? {
        Logger.i(TAG, "getCuratedJourneyState :: JavascriptInterface Method called");
        if (KrakenApplication.getWebviewActivity() == null) {
            return ""
        }
        return PreferenceManager.getInstance().curatedStateDataSharedPref.getString("data", "")
    }

    /**
     * Ignored when there is no webview activity. apply() updates the in-memory preferences at once
     * and writes to disk asynchronously, so an immediate getCuratedJourneyState already returns
     * the new value.
     */
    @JavascriptInterface
    fun setCuratedJourneyState(data: String) {
        Logger.i(TAG, "setCuratedJourneyState :: JavascriptInterface Method called :: Data is :: $data");
        if (KrakenApplication.getWebviewActivity() == null) {
            return
        }
        val sharedPreferencesEditor = PreferenceManager.getInstance().curatedStateDataSharedPrefEditor
        sharedPreferencesEditor.putString("data", data)
        sharedPreferencesEditor.apply()
    }

    /**
     * Reads curatedSharedPref, the store that resumeCuratedJourney updates, not the state store
     * that setCuratedJourneyState writes.
     */
    @JavascriptInterface
    fun getCuratedJourneyInfo(): String? {
        Logger.i(TAG, "getCuratedJourneyInfo :: ");
        if (KrakenApplication.getWebviewActivity() == null) {
            return ""
        }
        return PreferenceManager.getInstance().curatedSharedPref.getString("data", "")
    }

    /**
     * The close is posted to the UI thread and runs only if the webview activity is a
     * FullscreenWebviewActivity. The rest of the method runs at once on the calling thread, so the
     * reopen request below can go out before that close has run.
     */
    @JavascriptInterface
    fun resumeCuratedJourney() {
        Logger.i(TAG, "resumeCuratedJourney :: JavascriptInterface Method called")
        KrakenApplication.getWebviewActivity()?.runOnUiThread {
            if (KrakenApplication.getWebviewActivity() is FullscreenWebviewActivity) {
                closeWebview()
            }
        }
        if (KrakenApplication.getWebviewActivity() != null) {
            // webviewFlag is set true by uploadNowClicked and closeChatbotWebview and false by
            // closeWebview; while it is true, no curated page is reopened. Because the posted
            // close usually has not run yet, this check sees the value from before this call.
            if (!RunTimeVarsUtility.getBooleanRunTimeVar("webviewFlag", false)) {
                val curatedData = PreferenceManager.getInstance().curatedSharedPref.getString("data", "").toString()
                try {
                    // With stored info {"step":2}, the saved value becomes
                    // {"step":2,"showCongratsOverlay":true}, and the curatedJourneyPage runtime
                    // var is then opened as a transparent landscape fullscreen webview. Stored
                    // text that is not valid JSON throws, the catch below takes it, and nothing is
                    // opened.
                    if (curatedData.isNotEmpty()) {
                        val sharedPreferencesEditor = PreferenceManager.getInstance().curatedSharedPrefEditor
                        val curatedJson = JSONObject(curatedData)
                        // The flag is saved before the webview is requested, so the stored info
                        // already carries it when the request goes out.
                        curatedJson.put("showCongratsOverlay", true)
                        sharedPreferencesEditor.putString("data", curatedJson.toString())
                        sharedPreferencesEditor.apply()
                        if (webviewUtility.eventCommInterface != null) {
                            val eventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
                            val args = JSONObject()
                            args.put("webviewId", NativeUtil.generateRandomUUID())
                            args.put("url", RunTimeVarsUtility.getStringRunTimeVar("curatedJourneyPage"))
                            args.put("orientation", "landscape")
                            args.put("isBackgroundTransparent", true)
                            args.put("webviewType", "FULLSCREEN")
                            val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
                            webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, args.toString(), defaultEventInfo))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashlyticsUtility.logException(e)
                }
            }
        }
    }

    /**
     * Stores the password only if something other than characters at or below space is left after
     * trimming. The untrimmed value is what gets saved, and blank input leaves any earlier
     * password in place.
     */
    @JavascriptInterface
    fun savePasswordFromAddressform(password: String) {
        Logger.i(TAG, "savePasswordFromAddressform :: JavascriptInterface Method called");
        if (password.trim { it <= ' ' }.length > 0) {
            PreferenceManager.getInstance().setPassword(password)
        }
    }

    /**
     * Refuses to target this app's own package. Otherwise it sends a fixed plain-text share
     * message to the explicit component built from appPackage and the UnityActivity class name.
     * The data argument is only logged.
     */
    @JavascriptInterface
    fun shareToApp(appPackage: String, UnityActivity: String, data: String) {
        Logger.i(TAG, "shareToApp :: JavascriptInterface Method called :: AppPackage is $appPackage :: UnityActivty is $UnityActivity and data is $data");
        if (appPackage == KrakenApplication.getApplicationContext().packageName) {
            return
        }
        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, "Play Games share content")
                addCategory(Intent.CATEGORY_LAUNCHER)
                type = "text/plain"
                flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
                // An explicit component means no chooser is shown. If that activity does not
                // exist, startActivity throws and the exception is reported.
                component = ComponentName(appPackage, UnityActivity)
            }
            KrakenApplication.getWebviewActivity()?.startActivity(intent)
        } catch (exc: Exception) {
            exc.printStackTrace()
            CrashlyticsUtility.logException(exc);
        }
    }

    /**
     * Maps direction to mExtraDirection. RightCenter, in any case, gives 2 plus the scale-down
     * animation. MiddleCenter gives 1 and LeftCenter gives 0, both matched with exact case and
     * without animation. close gives -1 and at once sends jsonData to the stored callback
     * function. Any other direction leaves mExtraDirection as it was.
     */
    @JavascriptInterface
    fun closeOverlayWithAnimation(direction: String, jsonData: String) {
        Logger.i(TAG, "closeOverlayWithAnimation :: JavascriptInterface Method called :: Direction is $direction :: Json Data is $jsonData");
        KrakenApplication.getWebviewActivity()?.runOnUiThread {
            // In this method -1 means no exit animation, so isExitAnimationRequired is true only
            // for RightCenter.
            var animResources = -1;
            // Saved before the branches, so the close case and any later closeWebview call read
            // this call's jsonData.
            webviewUtility.mExtraCallbackData = jsonData;
            if (direction.equals("RightCenter", ignoreCase = true)) {
                animResources = R.anim.scale_down_closing_left_right_center;
                webviewUtility.mExtraDirection = 2;
            } else if (direction == "MiddleCenter") {
                webviewUtility.mExtraDirection = 1;
            } else if (direction == "LeftCenter") {
                webviewUtility.mExtraDirection = 0;
            } else if (direction == "close") {
                webviewUtility.mExtraDirection = -1;
                Logger.e(TAG, "closeOverlayWithAnimation :: Sending Required Callback to the Unity....");
                val jsonObject = JSONObject()
                jsonObject.put("isSuccess", true)
                jsonObject.put("result", JSONObject().put("data", webviewUtility.mExtraCallbackData).toString())
                // The event name comes from mExtraCallbackFunction on webviewUtility, and the data
                // goes out inside the stringified result under the key data.
                webviewUtility.sendMessageToClient(webviewUtility.mExtraCallbackFunction, jsonObject.toString());
            }
            // Closes through webViewOperationHandler, not closeWebview, so webviewFlag is not
            // cleared on this path.
            if (webviewUtility.webViewOperationHandler != null) {
                webviewUtility.webViewOperationHandler?.closeWebview(
                    JSONObject().put("isExitAnimationRequired", animResources != -1)
                        .put("exitAnimationResource", animResources)
                        .toString()
                );
            }
        }
    }

    /**
     * The url appears only in the log line; the method just runs closeWebview.
     */
    @JavascriptInterface
    fun closeOverlayAndRedirectUser(url: String) {
        Logger.i(TAG, "closeOverlayAndRedirectUser :: JavascriptInterface Method called :: url is $url");
        closeWebview();
    }

    /**
     * Always asks for the scale-down exit animation, whatever the direction. Only RightCenter, in
     * any case, changes mExtraDirection (to 2); any other value keeps the previous one. jsonData
     * is stored in mExtraCallbackData for later readers such as closeWebview.
     */
    @JavascriptInterface
    fun closeSWOverlayWithAnimation(direction: String, jsonData: String) {
        Logger.e(TAG, "closeSWOverlayWithAnimation :: JavaScript Method called :: direction :: $direction :: JsonData :: $jsonData");
        KrakenApplication.getWebviewActivity()?.runOnUiThread {
            if (direction.equals("RightCenter", ignoreCase = true)) {
                webviewUtility.mExtraDirection = 2
            }
            webviewUtility.mExtraCallbackData = jsonData
            if (webviewUtility.webViewOperationHandler != null) {
                webviewUtility.webViewOperationHandler?.closeWebview(
                    JSONObject().put("isExitAnimationRequired", true)
                        .put("exitAnimationResource", R.anim.scale_down_closing_left_right_center)
                        .toString()
                );
            }
        }
    }

    /**
     * Goes through closeWebview, which picks the exit animation from mExtraDirection when
     * isRumbleOnBoardingJourney is set.
     */
    @JavascriptInterface
    fun closeRumbleOnboardingWithAnimation() {
        Logger.i(TAG, "closeRumbleOnboardingWithAnimation :: JavascriptInterface Method called");
        closeWebview();
    }

    /**
     * When the kycInitiationPoint runtime var is non-empty, the current webview is replaced by a
     * transparent portrait fullscreen KYC page and webviewFlag is set true. Otherwise closeWebview
     * runs and clears that flag.
     */
    @JavascriptInterface
    fun closeChatbotWebview() {
        val chatbotInitiationPoint = RunTimeVarsUtility.getStringRunTimeVar("kycInitiationPoint", "");
        if (chatbotInitiationPoint.isNotEmpty()) {
            val KYC_URL = "rcspa/kyc"
            // For initiation point lobby, the URL is
            // rcspa/kyc?isBgTransparent=true&orientation=portrait&initiationPoint=lobby.
            val finalUrl = KYC_URL + "?isBgTransparent=true&orientation=portrait" + "&initiationPoint=" + chatbotInitiationPoint
            if (webviewUtility.webViewOperationHandler != null) {
                webviewUtility.webViewOperationHandler?.closeWebview()
            }
            if (webviewUtility.eventCommInterface != null) {
                val eventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
                val defaultEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
                val args = JSONObject()
                args.put("webviewType", "FULLSCREEN")
                args.put("webviewId", NativeUtil.generateRandomUUID())
                args.put("isBackGroundTransparent", true)
                args.put("orientation", "portrait")
                args.put("url", finalUrl)
                webviewUtility.eventCommInterface?.onRouterResponse(PGEvent(eventInfo, args.toString(), defaultEventInfo), true)
            }
            KrakenApplication.updateRuntimeVar("webviewFlag", true);
        } else {
            closeWebview()
        }
    }

    /**
     * Starts the contacts fetch through the manager, passing the reference as its decimal string,
     * so 5 becomes "5". getContacts is the synchronous reader of the contacts runtime var.
     */
    @JavascriptInterface
    fun fetchContacts(reference: Int) {
        Logger.d(TAG, "fetchContacts :: JavascriptInterface Method called :: CallbackId is $reference");
        WebviewHandlerFactory.getManager(webviewUtility.webviewId).performAction("FETCH_CONTACTS", reference.toString());
    }

    @JavascriptInterface
    fun getContacts() : String{
        Logger.i(TAG, "getContacts :: JavascriptInterface Method called");
        // Returns "-1" when the contacts runtime var is not set.
        return RunTimeVarsUtility.getStringRunTimeVar("contacts", "-1");
    }

    /**
     * Reads the stored address book consent flag; setAddressBookConsentStatus writes the same
     * value through PreferenceManager.
     */
    @JavascriptInterface
    fun getAddressBookConsentStatus(): Boolean {
        Logger.i(TAG, "getAddressBookConsentStatus :: JavascriptInterface Method called");
        return PreferenceManager.getInstance().getConsentStatus();
    }

    @JavascriptInterface
    fun setAddressBookConsentStatus(status: Boolean) {
        Logger.d(TAG, "setAddressBookConsentStatus :: JavascriptInterface Method called :: Flag is $status");
        PreferenceManager.getInstance().setConsentStatus(status);
    }

    @JavascriptInterface
    fun getCricketWidgetUrl(): String {
        Logger.i(TAG, "getCricketWidgetUrl :: JavascriptInterface Method called");
        val url = RunTimeVarsUtility.getStringRunTimeVar("cricketWidgetUrl")
        // The results below are not assigned, so the url is returned unchanged
        url.replace("http://", "");
        url.replace("https://", "");
        url.substring(0, url.indexOf('/'));
        return url;
    }

    /**
     * Uses the application context, so it does not depend on a webview activity. The clip is
     * labeled Text Copied, and a short toast confirms the copy. Failures are logged and reported,
     * not returned to the page.
     */
    @JavascriptInterface
    fun copyToClipBoard(txt: String) {
        Logger.d(TAG, "copyToClipBoard :: JavascriptInterface Method called :: Text is $txt");
        try {
            val clipboard = KrakenApplication.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Text Copied", txt)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(KrakenApplication.getApplicationContext(), "Copied To Clipboard", Toast.LENGTH_SHORT).show()
        } catch (exc: Exception) {
            exc.printStackTrace();
            Logger.e(TAG, "copyToClipBoard :: Got Exception while Copying Data to Clipboard :: Exception is :: $exc");
            CrashlyticsUtility.logException(exc);
        }
    }

    /**
     * Parses the page's JSON into AddCashBranchEventData with Gson and logs an add-cash event to
     * Firebase Analytics in INR, using isFirstDeposit and depositAmount as a double. There is no
     * catch here, so malformed JSON makes fromJson throw out of this call.
     */
    @JavascriptInterface
    fun sendAddCashEventToBranch(addCachBranchEvent: String) {
        Logger.d(TAG, "sendAddCashEventToBranch :: JavascriptInterface Method called :: Add Cash Branch event is is $addCachBranchEvent");
        val addCashEvent: AddCashBranchEventData = Gson().fromJson(addCachBranchEvent, object : TypeToken<AddCashBranchEventData>() {}.type)
        FirebaseAnalyticsUtility.logEventAddCash(addCashEvent.isFirstDeposit, "INR", addCashEvent.depositAmount.toDouble(), null, null, null)
    }

    /**
     * Returns the metadata text that NativeUtil builds with the application context.
     */
    @JavascriptInterface
    fun getAnalyticsMetadata(): String {
        return NativeUtil.getAnalyticsMetadata(KrakenApplication.getApplicationContext(), "");
    }

    /**
     * Stores the journey id in the addCashJourneyId runtime var as given, without checking it.
     */
    @JavascriptInterface
    fun setAddCashJourneyID(journeyID: String) {
        Logger.d(TAG, "setAddCashJourneyID :: JavascriptInterface Method called :: JourneyId is $journeyID ");
        KrakenApplication.updateRuntimeVar("addCashJourneyId", journeyID);
    }

    /**
     * When the Facebook app is installed with a versionCode of at least 3002850, the URL is
     * wrapped in that app's facewebmodal form. getPackageInfo throws when the app is missing, so
     * the catch opens the original URL with any viewer. If the failure comes later, from
     * startActivity, the fallback uses the already wrapped URL.
     */
    @JavascriptInterface
    fun openFacebookGroup(url: String) {
        Logger.i(TAG, "openFacebookGroup :: JavascriptInterface Method called :: Url is $url");
        var url = url;
        try {
            val packageManager = KrakenApplication.getApplicationContext().getPackageManager()
            val info = packageManager.getPackageInfo("com.facebook.katana", 0)
            if (info.versionCode >= 3002850) {
                url = "fb://facewebmodal/f?href=$url"
            }
            val openURL = Intent(Intent.ACTION_VIEW)
            val uri: Uri = Uri.parse(url)
            openURL.data = uri
            KrakenApplication.getWebviewActivity()?.startActivity(openURL)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
            // On failure, open the url with any app that can view it
            val openURL = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            KrakenApplication.getWebviewActivity()?.startActivity(openURL)
        }
    }

    /**
     * Hands the request to the manager's START_REQUEST_PERMISSION_FLOW. For permission 1, originID
     * 7 and callbackId cb, the data is {"data":"{\"permission\":1,\"originId\":7}","source":"cb"},
     * with the inner object stringified.
     */
    @JavascriptInterface
    fun checkRuntimePermission(permission: Int, originID: Int, callbackId: String) {
        Logger.i(TAG, "checkRuntimePermission :: JavascriptInterface Method called :: PermissionType is $permission :: OriginId is $originID :: CallbackId is $callbackId")
        val args = JSONObject()
        args.put("permission", permission)
        args.put("originId", originID)
        val data = JSONObject()
        data.put("data", args.toString())
        data.put("source", callbackId)
        WebviewHandlerFactory.getManager(webviewUtility.webviewId).performAction("START_REQUEST_PERMISSION_FLOW", data.toString())
    }

    /**
     * Returns a constant true to the page.
     */
    @JavascriptInterface
    fun isMultiWebViewSupported(): Boolean {
        return true
    }

    /* SUPPORT METHODS */

    private fun closeWebview() {
        // Shared close routine. It clears webviewFlag; for onboarding journeys it reports to the
        // client callback in mExtraCallbackFunction and picks an exit animation from
        // mExtraDirection; then it asks webViewOperationHandler to close with that choice. An
        // animResources value of 0 means no animation.
        KrakenApplication.updateRuntimeVar("webviewFlag", false);
        var animResources = 0;
        if (webviewUtility.isRumbleOnBoardingJourney) {
            // The rumble callback needs both mExtraCallbackFunction and mExtraCallbackObject to be
            // non-empty; if either is empty, no callback is sent and no animation is used.
            // Direction 0 gives scale_down_closing, 1 gives the bottom-to-top variant, and 2 or -1
            // give none.
            if (webviewUtility.mExtraCallbackFunction.length > 0 && webviewUtility.mExtraCallbackObject.length > 0) {
                val jsonObject = JSONObject()
                jsonObject.put("isSuccess", true)
                jsonObject.put("result", JSONObject().put("data", "").toString())
                webviewUtility.sendMessageToClient(webviewUtility.mExtraCallbackFunction, jsonObject.toString());
                if (webviewUtility.mExtraDirection == 0) {
                    animResources = R.anim.scale_down_closing
                } else if (webviewUtility.mExtraDirection == 1) {
                    animResources = R.anim.scale_down_closing_bottom_top;
                }
            }
        } else if (webviewUtility.isMMOnBoardingJourney) {
            // In this journey the callback is sent without checking mExtraCallbackFunction,
            // carrying mExtraCallbackData, and only direction 2 animates. The rumble branch takes
            // precedence when both journey flags are set.
            val jsonObject = JSONObject()
            jsonObject.put("isSuccess", true)
            jsonObject.put("result", JSONObject().put("data", webviewUtility.mExtraCallbackData).toString())
            webviewUtility.sendMessageToClient(webviewUtility.mExtraCallbackFunction, jsonObject.toString());
            if (webviewUtility.mExtraDirection == 2) {
                animResources = R.anim.scale_down_closing_left_right_center;
            }

        }

        // With isMMOnBoardingJourney and mExtraDirection 2, the request has
        // isExitAnimationRequired true and that animation id. With neither journey flag set, it
        // has false and 0.
        if (webviewUtility.webViewOperationHandler != null) {
            webviewUtility.webViewOperationHandler?.closeWebview(
                JSONObject().put("isExitAnimationRequired", animResources != 0)
                    .put("exitAnimationResource", animResources)
                    .toString()
            );
        }
    }

    /**
     * Closes the add-cash overlay: clears isAddCashInProgress, closes directly through
     * webViewOperationHandler without touching webviewFlag, and logs an acgtw-close click for the
     * game table path.
     */
    private fun closeMinMaxOverlay() {
        KrakenApplication.updateRuntimeVar("isAddCashInProgress", false);
        webviewUtility.webViewOperationHandler?.closeWebview()
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(NativeUtil.getStringifyJson("gtm.click", null, null, null, null, "acgtw-close", null, null, null, "/player/gametable")))

    }

}
