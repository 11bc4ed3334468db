/*
 * Turns numeric message ids (mids) raised by one webview into native work. The work includes
 * sending configuration and live EDS messages back to the page, closing or navigating the webview,
 * storing form, password and KYC data, launching share and chat flows, and relaying results to
 * Unity. All collaborators are found once, through the BaseWebviewUtility entry registered under
 * webviewId. Replies to the page go through sendLegoEventToWebview with a numeric event code.
 * Replies to Unity are PGEvents passed to the entry's event communicator. A caller is expected to
 * check canHandleMid before calling handleMidProcessing. Royal-entry purchase results are checked
 * before the lobby path runs.
 */
package com.bralanor.dynamicrc.unitymodule.webview.handler

import android.util.Log

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebViewHelper
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.Constants.WebViews
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.eds.EdsMessageHandler
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.unitymodule.AddCashPermissionActivity
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewHandler
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import com.bralanor.pgwebview.ui.OverlayWebviewActivity

import io.reactivex.rxjava3.core.Observable

import io.reactivex.rxjava3.disposables.Disposable

import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import io.reactivex.rxjava3.functions.Consumer

import org.json.JSONException
import org.json.JSONObject

import io.reactivex.rxjava3.internal.operators.observable.ObservableMap

/**
 * One instance serves one webview id; the registry lookups in the field initialisers mean the
 * utility entry must already be registered when this is constructed.
 */
class WebviewActionHandler(private val webviewId: String) : BaseWebviewHandler {

    private val TAG = "WebviewActionHandler"
    /**
     * Read once at construction; if no entry exists yet for webviewId both fields stay null for
     * the object's life, and every later ?. call through them silently does nothing.
     */
    private val eventCommInterface = BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.eventCommInterface
    private val webViewOperationHandler = BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.webViewOperationHandler
    /**
     * Maps each EDS message's JSON text to a Gson JsonObject; nothing is parsed until something
     * subscribes under MID_SEND_EDS_EVENTS.
     */
    private var edsMessageNotifier: Observable<JsonObject> = ObservableMap(EdsMessageHandler.EDSMessageObservable) { Gson().fromJson(it.ntfrMsgsInJsonFmt, JsonObject::class.java) }
    /**
     * Holds the current EDS subscription; it is replaced, after disposing the old one, each time
     * MID_SEND_EDS_EVENTS arrives.
     */
    var edsMessageNotifierDisposable: Disposable? = null

    /**
     * Claims no action names, so this handler reacts only to the mids accepted by canHandleMid.
     */
    override fun canHandleAction(action: String): Boolean {
        return false
    }

    override fun canHandleMid(midId: Int): Boolean {
        // Accepts 22 mids; each one needs a matching branch in handleMidProcessing, or it is
        // accepted here and then ignored by that method's empty else.
        return when (midId) {
            WebViews.MID_SEND_CONFIGURATION -> true
            WebViews.MID_SEND_EDS_EVENTS -> true
            WebViews.MID_BACK_BUTTON_EVENT -> true
            WebViews.MID_GO_TO_LOBBY_EVENT -> true
            WebViews.MID_CASH_BALANCE_UPDATE -> true
            WebViews.MID_USER_DETAILS_SAVED -> true
            WebViews.MID_CLOSE_MIN_MAX_OVERLAY -> true
            WebViews.MID_PASSWORD_CREATE_EVENT -> true
            WebViews.MID_OPEN_SHARE_INTENT -> true
            WebViews.MID_LAUNCH_WHATSAPP_SHARE -> true
            WebViews.MID_WHATSAPP_REMIND -> true
            WebViews.MID_ADDRESS_CACHE_EVENT -> true
            WebViews.MID_ADDRESS_FORM_CACHE_EVENT -> true
            WebViews.MID_KYC_TOGGLE_EVENT -> true
            WebViews.MID_PAN_KYC_SUCCESS_FIREBASE_EVENT -> true
            WebViews.MID_LAUNCH_HAPTIK_CHAT -> true
            WebViews.MID_WHATSAPP_CHAT_BOT -> true
            WebViews.MID_WHATSAPP_STATUS -> true
            WebViews.MID_REWARD_STORE_ADD_CASH -> true
            WebViews.MID_FIRE_APPSFLYER_EVENTS -> true
            WebViews.MID_UPDATE_LOBBY_BALANCE -> true
            WebViews.MID_MESSAGE_TO_UNITY -> true
            else -> false
        }
    }

    override fun handleMidProcessing(midId: Int, data: String) {
        when (midId) {
            WebViews.MID_SEND_CONFIGURATION -> {
                val rgbConfigData = WebViewHelper.retrieveConfigurationData()
                // The configuration is pushed to the page as event code 2, with no use of the
                // incoming data.
                BaseWebviewUtility.sendLegoEventToWebview(2, rgbConfigData, webViewOperationHandler)
            }
            WebViews.MID_SEND_EDS_EVENTS -> {
                // Disposing first keeps repeated requests from stacking subscriptions, each of
                // which would send every EDS message to the page again.
                edsMessageNotifierDisposable?.dispose()
                val observer = Consumer<JsonObject> {
                    // Each mapped EDS message reaches the page as event code 4, for as long as the
                    // subscription lives.
                    BaseWebviewUtility.sendLegoEventToWebview(4, it, webViewOperationHandler)
                }
                edsMessageNotifierDisposable = edsMessageNotifier.subscribe(observer)
            }
            WebViews.MID_BACK_BUTTON_EVENT -> {
                val webviewActivity = KrakenApplication.webviewActivity
                // An overlay activity that is still alive is closed entirely. In every other case,
                // such as a fullscreen activity or no activity, the back event moves back in the
                // webview's history instead.
                if (webviewActivity != null
                    && !webviewActivity.isFinishing
                    && webviewActivity is OverlayWebviewActivity
                ) {
                    webViewOperationHandler?.closeWebview()
                } else {
                    webViewOperationHandler?.goBackInWebview()
                }
            }
            WebViews.MID_GO_TO_LOBBY_EVENT -> {
                // When the payload carried a royal_entry ticket result, the helper has already
                // sent it to Unity and closed the webview, so the lobby teardown below is skipped.
                val isRETournamentPurchase = checkForRoyalEntryTournamentPurchase(data)
                if (!isRETournamentPurchase){
                    webViewOperationHandler?.animatedScaleToWebview(
                        0f,
                        1f,
                        1000f
                    )
                    // Closes the registered utility for this id before finishing the hosting
                    // activities, so the webview is gone before its screens are.
                    val utility = BaseWebviewUtility.utilityWebviewIdMap[webviewId]
                    utility?.let {
                        it.closeWebview()
                    }
                    try {
                        // filter builds a new list, so finishing activities inside the loop does
                        // not change the collection being iterated.
                        val filterActivities = KrakenApplication.getActivityStack().filter {
                            it is FullscreenWebviewActivity || it is AddCashPermissionActivity
                        }

                        filterActivities.forEach {
                            // finish runs on each activity's UI thread. The isFinishing check
                            // keeps an activity already on its way out from being finished twice.
                            it.runOnUiThread {
                                if (!it.isFinishing) {
                                    it.finish()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CrashlyticsUtility.logException(e)
                    }
                }
            }
            WebViews.MID_CASH_BALANCE_UPDATE -> {
              onCashBalanceUpdated()
            }
            WebViews.MID_USER_DETAILS_SAVED -> {
              onUserDetailsSaved()
            }
            WebViews.MID_CLOSE_MIN_MAX_OVERLAY -> {
              closeMinMaxOverlay()
            }
            WebViews.MID_PASSWORD_CREATE_EVENT -> {
                // The session flag is set even when no password follows.
                NativeUtil.setUserSessionVar("isAddressFormFilledSuccess", true)
                // trim with it <= ' ' strips spaces and control characters, so a payload of "  \n"
                // stores nothing while "abc" is stored as sent.
                if (data.trim { it <= ' ' }.isNotEmpty()) {
                    PreferenceManager.getInstance().setPassword(data)
                }
            }
            WebViews.MID_OPEN_SHARE_INTENT -> {
                NativeUtil.launchShareIntent(data)
            }
            WebViews.MID_LAUNCH_WHATSAPP_SHARE -> {
                try {
                    val json = JSONObject(data)
                    // Only a payload whose via equals "whatsapp" launches the share. A missing
                    // deepLinkUrl makes getString throw, which the catch below logs.
                    if (json.has("via") && json.optString("via") == "whatsapp") {
                        val deepLink = json.getString("deepLinkUrl")
                        NativeUtil.launchWhatsAppShare(deepLink)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashlyticsUtility.logException(e)
                }
            }
            WebViews.MID_WHATSAPP_REMIND -> {
                NativeUtil.launchWhatsAppRemind(data)
            }
            WebViews.MID_ADDRESS_CACHE_EVENT -> {
                val jsonBuilder = JsonObject()
                jsonBuilder.addProperty("cachedData", PreferenceManager.getInstance().getAddressFormCache())
                val unitySharedPref = PreferenceManager.getInstance().unitySharedPref
                // A pincode that was never stored is sent as an empty string.
                val pinCode = unitySharedPref.getString("geolocation_pincode", "").toString()
                jsonBuilder.addProperty("pinCode",pinCode)
                // The reply has the shape {"cachedData": ..., "pinCode": ...} and goes out as
                // event code 302.
                BaseWebviewUtility.sendLegoEventToWebview(
                    302,
                    jsonBuilder,
                    webViewOperationHandler
                )
            }
            WebViews.MID_ADDRESS_FORM_CACHE_EVENT -> {
                try {
                    val cachedData = JSONObject(data)
                    // getString throws when cachedData is absent, so in that case nothing is saved
                    // and the code-304 acknowledgement is not sent.
                    PreferenceManager.getInstance().setAddressFormCache(cachedData.getString("cachedData"))
                    BaseWebviewUtility.sendLegoEventToWebview(
                        304,
                        JSONObject(),
                        webViewOperationHandler
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashlyticsUtility.logException(e)
                }
            }
            WebViews.MID_KYC_TOGGLE_EVENT -> {
                try {
                    val extraMetaData = JSONObject(data)
                    var initPoint = ""
                    // optString would already return "" for a missing key; the has checks keep an
                    // absent key from changing state.
                    if (extraMetaData.has("initiationPoint")) {
                        initPoint = extraMetaData.optString("initiationPoint")
                    }
                    if (extraMetaData.has("kycUpdateData")) {
                        // The update data is saved before the toggle check, so the else branch
                        // below reads this payload's value when present and an earlier saved value
                        // otherwise.
                        PreferenceManager.getInstance().setKycUpdateData(extraMetaData.optString("kycUpdateData"))
                    }
                    // toggle is compared as text, so only "true" or a JSON true starts the
                    // journey; a missing toggle reads as "" and takes the closing branch.
                    if(extraMetaData.optString("toggle") == "true") {
                        KrakenApplication.updateRuntimeVar("kycInitiationPoint", initPoint)
                        // For initiationPoint "lobby" the URL becomes
                        // rcspa/kyc?isBgTransparent=true&orientation=portrait&initiationPoint=lobby;
                        // an absent point leaves the value empty after the equals sign.
                        val kycUrl = "rcspa/kyc?isBgTransparent=true&orientation=portrait" + "&initiationPoint=$initPoint"
                        startKycJourney(kycUrl)
                    } else {
                        val data = PreferenceManager.getInstance().kycUpdateData
                        val jsonData = JSONObject(data)
                        // The stored status must parse as the integer 4 for the equality to hold;
                        // a string "4" does not match.
                        if (jsonData.has("kycStatus") && jsonData.get("kycStatus") == 4) {
                            NativeUtil.setUserSessionVar("IS_KYC_SUCCESS", true)
                        }
                        // The saved update string is forwarded unchanged as event code 312, and
                        // only then is the webview closed.
                        BaseWebviewUtility.sendLegoEventToWebview(312, data, webViewOperationHandler)
                        webViewOperationHandler?.closeWebview()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashlyticsUtility.logException(e)
                }
            }
            WebViews.MID_PAN_KYC_SUCCESS_FIREBASE_EVENT -> {
                // The raw payload is forwarded to the event helper first, so it still goes out
                // even if the parsing below fails.
                NativeUtil.fireFirebaseEvents(data)
                try {
                    val json = JSONObject(data)
                    if (json.has("eventName")){
                        val eventName = json.getString("eventName")
                        if (eventName=="kyc_status" && json.has("eventData")){
                            // eventData is read as a string and parsed again, so its content must
                            // itself be valid JSON or the catch below swallows the rest, panStatus
                            // included.
                            val eventDataJson = json.getString("eventData")
                            val eventData = JSONObject(eventDataJson)
                            if (eventData.has("kycStatus")){
                                PreferenceManager.getInstance().setKycStatus(eventData.get("kycStatus").toString())
                                NativeUtil.setUserSessionVar("IS_KYC_SUCCESS", true)
                            }else{
                                Log.d(TAG,"kycStatus attribute not present.")
                            }
                        }
                    }
                    // panStatus is handled independently of eventName, so one payload can update
                    // both the KYC and the PAN state.
                    if (json.has("panStatus")){
                        PreferenceManager.getInstance().setPanStatus(json.get("panStatus").toString())
                        NativeUtil.setUserSessionVar("IS_PAN_SUCCESS", true)
                        Log.d(TAG,"panStatus attribute was present. panStatus : ${json.get("panStatus")}")
                    }
                }catch (localException: Exception) {
                    CrashlyticsUtility.logException(localException)
                }
            }
            WebViews.MID_LAUNCH_HAPTIK_CHAT -> {
                try {
                    val eventParams1 = JSONObject(data)
                    // A missing invokeMsg throws before anything launches, so nothing is launched
                    // and nothing is stored. Only JSONException is caught here.
                    val chatBotURL = eventParams1.getString("invokeMsg")
                    NativeUtil.launchHaptikChatBot(chatBotURL, data)
                    // The whole payload is stored, after the launch, as it was re-serialised by
                    // JSONObject.
                    PreferenceManager.getInstance().setChatBotData(eventParams1.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            WebViews.MID_WHATSAPP_CHAT_BOT -> {
                try {
                    val eventParams1 = JSONObject(data)
                    val msg = eventParams1.getString("invokeMsg")
                    NativeUtil.launchWatsAppChatBot(msg)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            WebViews.MID_WHATSAPP_STATUS -> {
                Logger.e(TAG, "handleMidProcessing :: Whatsapp Mid called...")
                try {
                    val jsonBuilder = JsonObject()
                    val isFirstKycLaunch: Boolean? = false
                    // Null values become JSON null and not a dropped key, so the page always
                    // receives both fields.
                    jsonBuilder.add("isFirstKycLaunch", if (isFirstKycLaunch == null) JsonNull.INSTANCE else JsonPrimitive(isFirstKycLaunch))
                    val isWhatsAppInstalled: Boolean? = NativeUtil.checkWhatsAppInstalledStatus()
                    jsonBuilder.add("isWhatsAppInstalled", if (isWhatsAppInstalled == null) JsonNull.INSTANCE else JsonPrimitive(isWhatsAppInstalled))
                    // The reply has the shape {"isFirstKycLaunch": false, "isWhatsAppInstalled":
                    // <status>} and goes out as event code 320.
                    BaseWebviewUtility.sendLegoEventToWebview(320, jsonBuilder, webViewOperationHandler)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            WebViews.MID_REWARD_STORE_ADD_CASH -> {
                Logger.i(TAG, "Starting Add Cash from Reward Store...")
                // The current webview is closed before the router is asked to open the add-cash
                // page.
                webViewOperationHandler?.closeWebview()
                eventCommInterface?.let {
                    val fromUnityKaaventEventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
                    val unityFromKaaventEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
                    val jsonObject = JSONObject()
                    jsonObject.put("webviewType", "FULLSCREEN")
                    jsonObject.put("webviewId", NativeUtil.generateRandomUUID())
                    // The data is parsed again for each field. Missing keys become empty strings
                    // through optString, while malformed data throws here, where no catch applies.
                    jsonObject.put("orientation", JSONObject(data).optString("orientation"))
                    jsonObject.put("url", JSONObject(data).optString("url"))
                    jsonObject.put("metaData", JSONObject(data).optString("extraMetadata"))
                    // The request asks Unity's router for a FULLSCREEN webview with a fresh random
                    // id, the same shape startKycJourney builds.
                    eventCommInterface.onRouterResponse(
                        PGEvent(fromUnityKaaventEventInfo, jsonObject.toString(), unityFromKaaventEventInfo), true
                    )
                }
            }
            WebViews.MID_FIRE_APPSFLYER_EVENTS -> {
                NativeUtil.fireAppsflyerEvents(data)
            }
            WebViews.MID_UPDATE_LOBBY_BALANCE -> {
                NativeUtil.setUserSessionVar("UPDATE_LOBBY_BALANCE", true)
            }
            WebViews.MID_MESSAGE_TO_UNITY -> {
                val pgEventInfo = EventInfo("generic_message_to_unity")
                val jSONObject = JSONObject()
                // The raw data is embedded as a string, so data {"a":1} is sent as
                // {"payload":"{\"a\":1}"}, which the receiver must decode again.
                jSONObject.put("payload",data)
                val str = jSONObject.toString()
                val pgEvent = RouterUtility.getSendMsgToUnityEvent(pgEventInfo, str)
                DynamicFeatureCommunicator.sendMessageToUnity(pgEvent)
            }
            else -> {}
        }
    }

    override fun processAction(action: String, payload: String) {
        // Because canHandleAction returns false, this only logs what it receives.
        Log.e(TAG, "processAction :: Action name is :: $action :: Payload is $payload")
    }

    /**
     * Returns true if a royal entry purchase response was sent to Unity.
     */
    private fun checkForRoyalEntryTournamentPurchase(data : String?): Boolean {
        // Null or empty data skips every check, the failure notice included, and returns false.
        if (!data.isNullOrEmpty()){
            var tempJson: JSONObject? = null
            try {
                // Malformed JSON leaves tempJson null, so the data checks are skipped and only the
                // add-cash failure check below still runs.
                tempJson = JSONObject(data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (tempJson?.has("data") == true) {
                var jsonData: JSONObject? = null
                try {
                    jsonData = tempJson.getJSONObject("data")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The royal_entry ticket path needs both widgetsource and ticketId. A payload with
                // widgetsource but no ticketId falls to the else-if instead.
                if (jsonData?.has("widgetsource") == true && jsonData.has("ticketId")){
                    var ticketId: String? = null
                    var widgetSource: String? = null
                    var success = false
                    try {
                        ticketId = jsonData.getString("ticketId")
                        try {
                            // widgetSource is assigned before success is read, so a missing or
                            // non-boolean success still sends a response, with status false. For
                            // example, {"ticketId":"t1","widgetsource":"royal_entry"} sends
                            // isSuccess false.
                            widgetSource = jsonData.getString("widgetsource")
                            success = jsonData.getBoolean("success")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    if (ticketId != null && widgetSource != null
                        && widgetSource == "royal_entry"){
                        // sending purchase result to unity
                        sendRoyalEntryPurchaseResponse(jsonData.toString(), success)
                        // true tells the lobby branch that the response was sent and the webview
                        // closed, so its own teardown must not run.
                        return true
                    }
                }else if (jsonData?.has("widgetsource") == true){
                    val widgetSrc = jsonData.optString("widgetsource")
                    // This branch matches "royalentry", without an underscore. It sends
                    // {"isSuccess":true,"result":"{\"widgetsource\":\"tickets_page\"}"} and does
                    // not return, so execution continues to the add-cash check.
                    if (widgetSrc.equals("royalentry")) {
                        val jsonObject = JSONObject()
                        jsonObject.put("isSuccess", true)
                        val resultJson = JSONObject()
                        resultJson.put("widgetsource", "tickets_page")
                        jsonObject.put("result", resultJson.toString())
                        sendMessageToUnity("UNITY_ROYAL_ENTRY_FROM_TICKETS", jsonObject.toString())
                    }
                }
            }

            // Reached on every path that did not return true. When the entry flags add-cash from
            // royal entry, Unity receives a failure response.
            val utility = BaseWebviewUtility.utilityWebviewIdMap[webviewId]
            utility?.let {baseWebviewUtility ->
                if (baseWebviewUtility.addCashFromRoyalEntry) {
                    val jsonObject = JSONObject()
                    jsonObject.put("isSuccess", false)
                    val errorJson = JSONObject()
                    val errorObj = JSONObject()
                    errorObj.put("errorMessage", "Failure! Your transaction could not go through.")
                    errorJson.put("tournamentSuccessData", errorObj.toString())
                    // Gson serialises a null purchase model as the text "null", so the field is
                    // present even without a model.
                    errorJson.put("purchase_info", Gson().toJson(baseWebviewUtility.mPurchaseInfoModel).toString())
                    jsonObject.put("result", errorJson.toString())
                    sendMessageToUnity("UNITY_WEBVIEW_ROYAL_ENTRY_RESPONSE", jsonObject.toString())
                }
            }
        }
        // false lets the lobby branch go on to close the webview and finish its activities.
        return false
    }

    /**
     * The order is: tell Unity the overlay closed, clear the add-cash flag, record the click
     * analytics event, then close the webview.
     */
    private fun closeMinMaxOverlay() {
        eventCommInterface?.let {
            val fromUnityAddCashEventInfo =
                EventInfo("onOverlayClosed", "unity_native_callback")
            val unityFromAddCashEventInfo =
                EventInfo("unity_native_callback", "unity_native_callback")
            val jsonObject = JSONObject()
            jsonObject.put("isSuccess", true)
            jsonObject.put("result", "")
            // Called with two flags, false and true, the same as in the other Unity callbacks
            // below; startKycJourney and the reward-store branch pass only true.
            it.onRouterResponse(
                PGEvent(fromUnityAddCashEventInfo, jsonObject.toString(), unityFromAddCashEventInfo),
                false,
                true
            )
        }
        KrakenApplication.updateRuntimeVar("isAddCashInProgress", false)
        // getStringifyJson takes ten positional arguments here, and only the first, sixth and
        // tenth carry values.
        val fireEventObject = NativeUtil.getStringifyJson(
            "gtm.click",
            null, null, null, null,
            "acgtw-close", null, null, null, "/player/gametable"
        )
        AnalyticsUtil.sendAnalyticsEvent(
            "clickStreamData",
            AnalyticsUtil.createAnalyticsPayload(fireEventObject)
        )
        webViewOperationHandler?.closeWebview()
    }

    /**
     * Sends onAddCashSuccess with the fixed body {"isSuccess":true,"result":""}. Nothing is sent
     * when the communicator is null.
     */
    private fun onCashBalanceUpdated() {
        Logger.i(TAG, "onCashBalanceUpdated :: JavascriptInterface Method called")
        eventCommInterface?.let {
            val fromUnityAddCashEventInfo =
                EventInfo("onAddCashSuccess", "unity_native_callback")
            val unityFromAddCashEventInfo =
                EventInfo("unity_native_callback", "unity_native_callback")
            val jsonObject = JSONObject()
            jsonObject.put("isSuccess", true)
            jsonObject.put("result", "")
            it.onRouterResponse(
                PGEvent(fromUnityAddCashEventInfo, jsonObject.toString(), unityFromAddCashEventInfo),
                false,
                true
            )
        }
    }

    /**
     * Same fixed success body as onCashBalanceUpdated, under the event name AddCashHooksShowFMG.
     */
    private fun onUserDetailsSaved() {
        Logger.i(TAG, "onUserDetailsSaved :: Method called")
        eventCommInterface?.let {
            val fromUnityAddCashEventInfo =
                EventInfo("AddCashHooksShowFMG", "unity_native_callback")
            val unityFromAddCashEventInfo =
                EventInfo("unity_native_callback", "unity_native_callback")
            val jsonObject = JSONObject()
            jsonObject.put("isSuccess", true)
            jsonObject.put("result", "")
            it.onRouterResponse(
                PGEvent(fromUnityAddCashEventInfo, jsonObject.toString(), unityFromAddCashEventInfo),
                false,
                true
            )
        }
    }

    /**
     * The payload is passed through unchanged. The reply side is always unity_native_callback, and
     * nothing is sent without a communicator.
     */
    private fun sendMessageToUnity(eventName: String, payload: String) {
        eventCommInterface?.let {
            val fromUnityAddCashEventInfo =
                EventInfo(eventName, "unity_native_callback")
            val unityFromAddCashEventInfo =
                EventInfo("unity_native_callback", "unity_native_callback")
            it.onRouterResponse(
                PGEvent(fromUnityAddCashEventInfo, payload, unityFromAddCashEventInfo),
                false,
                true
            )
        }
    }

    /**
     * The analytics event fires only when a purchase model exists, but Unity is answered either
     * way.
     */
    private fun sendRoyalEntryPurchaseResponse(data: String, status: Boolean) {
        val utility = BaseWebviewUtility.utilityWebviewIdMap[webviewId]
        val purchaseInfoModel = utility?.mPurchaseInfoModel
        purchaseInfoModel?.let {
            WebViewHelper.sendPurchaseResulAnalyticsEvent(status, purchaseInfoModel, data)
        }
        val jsonObject = JSONObject()
        jsonObject.put("isSuccess", status)
        val jsonInnerData = JSONObject()
        jsonInnerData.put("tournamentSuccessData", data)
        jsonInnerData.put("purchase_info", Gson().toJson(purchaseInfoModel).toString())
        // result is a JSON string that itself holds strings. For data D it becomes
        // {"isSuccess":s,"result":"{\"tournamentSuccessData\":\"D\",\"purchase_info\":\"...\"}"},
        // so the receiver must decode it in layers.
        jsonObject.put("result", jsonInnerData.toString())
        sendMessageToUnity(
            "UNITY_WEBVIEW_ROYAL_ENTRY_RESPONSE",
            jsonObject.toString()
        )
        // Closes the webview only after Unity has been answered, which is why the lobby branch
        // skips its own teardown when this ran.
        webViewOperationHandler?.closeWebview()
    }

    /**
     * Builds the same FULLSCREEN create-webview request as the reward-store branch, with a fixed
     * portrait orientation and no metaData.
     */
    private fun startKycJourney(url: String) {
        Logger.e(TAG, "startKycJourney :: Starting kyc journey :: Url is :: $url")
        eventCommInterface?.let {
            val fromUnityKaaventEventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
            val unityFromKaaventEventInfo = EventInfo("unity_native_callback", "unity_native_callback")
            val jsonObject = JSONObject()
            jsonObject.put("webviewType", "FULLSCREEN")
            jsonObject.put("webviewId", NativeUtil.generateRandomUUID())
            jsonObject.put("orientation", "portrait")
            jsonObject.put("url", url)
            eventCommInterface.onRouterResponse(
                PGEvent(fromUnityKaaventEventInfo, jsonObject.toString(), unityFromKaaventEventInfo), true
            )
        }
    }
}
