/*
 * Connects an add-cash webview to native payment and location modules by turning incoming message
 * ids and action strings into PGEvent requests. Each request holds a JSON body and a callback
 * EventInfo, and most callbacks carry this webview's id. Every request goes to the
 * ComplexLayerCommInterface found for that id. Native replies come back through
 * handleResponseFromNative, which reshapes the result JSON with Gson and pushes it to the webview
 * through sendLegoEventToWebview. A user session flag links two steps: the ACR success mid sets
 * it, and the ADD_CASH_SEND_SUCCESS action reads it later.
 */
package com.bralanor.dynamicrc.unitymodule.webview.handler

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebviewOperation
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.Constants.WebViews
import com.bralanor.coregame.common.utility.analytics.firebase.FirebaseAnalyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewHandler
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.JsonObject
import org.json.JSONObject

class WebviewAddCashHandler(private val webviewId: String) : BaseWebviewHandler {

    private val TAG = "WebviewPaymentHandler"

    /**
     * Both fields are read once, when the handler is built, from the entry for webviewId in
     * utilityWebviewIdMap. If that entry is missing or not yet set, the fields stay null, and
     * every send below uses ?. so it quietly does nothing.
     */
    private val eventCommInterface: ComplexLayerCommInterface? = BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.eventCommInterface
    private val webViewOperationHandler: WebviewOperation? = BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.webViewOperationHandler
    /**
     * Each branch that reads data parses it with JSONObject, so malformed data throws
     * JSONException out of this method. MID_CANCELLING_PAYMENT ignores data. A mid with no branch
     * does nothing.
     */
    override fun handleMidProcessing(mid: Int, data: String) {
        when (mid) {
            //start pg payment module
            WebViews.MID_FETCH_UPI_APPS_AND_INITIALIZE_PAYMENT -> {
                // The steps run in order: start the UPI app fetch, initialise the SDK, then ask
                // for the app list. The list is requested only when upiGateway equals "Juspay"
                // exactly, matching case. For any other value or a missing key, no RETURN_UPI_APPS
                // request is sent.
                startFetchingUpiApps()
                initPaymentSdk()
                if (JSONObject(data).optString("upiGateway") == "Juspay") {
                    val gateway = JSONObject(data).optString("upiGateway")
                    returnUpiApps(gateway)
                }
            }
            //initiate payment
            WebViews.MID_INITIALIZE_PAYMENT -> {
                initiatePayment(JSONObject(data))
            }

            WebViews.MID_CANCELLING_PAYMENT -> {
                cancelPayment()
            }

            WebViews.MID_FETCH_UPI_APPS -> {
                startFetchingUpiApps()
                // This mid reads the key "gateway", not "upiGateway". A missing key gives an empty
                // string, and that empty string is still forwarded.
                val gateway = JSONObject(data).optString("gateway")
                returnUpiApps(gateway)
            }

            //juspay
            WebViews.MID_INITIALIZE_JUSPAY -> {
                initiateJuspayPayment(JSONObject(data))
            }

            WebViews.MID_ACR_SUCCESS_EVENT ->{
                // The flag is set before anything is parsed, so it stays true even when the fields
                // below are missing and the analytics call throws.
                NativeUtil.setUserSessionVar("isAddCashSuccess", true)
                val dataOj = JSONObject(data)
                // Optional amounts are reported as null when missing or not numeric
                FirebaseAnalyticsUtility.logEventAddCash(
                    dataOj.getBoolean("firstDepositor"),
                    "INR",
                    dataOj.getString("amount").toDouble(),
                    try {
                        // optString turns a JSON number into text, so a numeric value such as 50
                        // arrives as "50" and parses to 50.0. A quoted "50" gives the same result.
                        dataOj.optString("intendedCowAmount").toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    },
                    try {
                        dataOj.optString("actualCowAmount").toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    },
                    try {
                        dataOj.optString("wtdAmount").toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                )
            }

        }
    }

    override fun canHandleMid(mid: Int): Boolean {
        // This must accept exactly the six mids that handleMidProcessing has branches for.
        // Otherwise a handled mid would be refused here, or an accepted one would be ignored
        // there.
        return (mid == WebViews.MID_FETCH_UPI_APPS) || (mid == WebViews.MID_INITIALIZE_PAYMENT) || (mid == WebViews.MID_CANCELLING_PAYMENT) || (mid == WebViews.MID_ACR_SUCCESS_EVENT) || (mid == WebViews.MID_FETCH_UPI_APPS_AND_INITIALIZE_PAYMENT) || (mid == WebViews.MID_INITIALIZE_JUSPAY)

    }

    override fun canHandleAction(action: String): Boolean {
        // The five strings here must match the branches in processAction one for one.
        return when (action) {
            "ON_ADD_CASH_SHOULD_OVERRIDE_URL", "ON_ADD_CASH_PAGE_STARTED", "INIT_PG_PAYMENT_MODULE", "ADD_CASH_SEND_SUCCESS", "START_ADD_CASH_JOURNEY" ->
                true

            else -> {
                false
            }
        }
    }

    override fun processAction(action: String, payload: String) {
        when (action) {
            "ON_ADD_CASH_SHOULD_OVERRIDE_URL" -> onAddCashShouldOverrideUrl(
                payload
            )

            "ON_ADD_CASH_PAGE_STARTED" -> onAddCashPageStarted(
                payload
            )

            "INIT_PG_PAYMENT_MODULE" -> initializePgPaymentModule()

            "ADD_CASH_SEND_SUCCESS" -> checkAndSendSuccessResponse()

            "START_ADD_CASH_JOURNEY" -> {
                startAddCashJourney(
                    payload
                )
            }
        }
    }

    /**
     * The SDK is always initialised for "juspay_agg", whatever gateway the webview sent.
     * handleResponseFromNative has no branch for ACR_INIT_SDK_RESPONSE, so such a reply has no
     * effect there.
     */
    private fun initPaymentSdk() {

        val payJsonObj = JSONObject()
        payJsonObj.put("gateway", "juspay_agg")

        val payJsonData = payJsonObj.toString()

        var pgEventJsonObj = JSONObject()
        pgEventJsonObj.put("webViewId", webviewId)
        var webViewPayload = pgEventJsonObj.toString()

        var pgEvent = PGEvent(
            EventInfo("INIT_SDK", "payment"),
            payJsonData,
            EventInfo(
                "ACR_INIT_SDK_RESPONSE",
                "unity_native_callback",
                webViewPayload
            )
        )

        eventCommInterface?.onRouterResponse(pgEvent)
    }

    private fun initializePgPaymentModule() {
        eventCommInterface?.loadLazyModules(
            PreferenceManager.getInstance().userId.toString(),
            KrakenApplication.webviewActivity
        )
    }

    /**
     * The callback payload records the webview id, the navigation hook that fired (source) and the
     * url. This lets the location reply be matched to the page load that caused it. The validity
     * window comes from a runtime variable and defaults to 7200000 ms, which is two hours.
     */
    private fun checkIfValidLocation(webViewId: String, source: String, url: String) {

        var pgEventJsonObj = JSONObject()
        pgEventJsonObj.put("webViewId", webViewId)
        pgEventJsonObj.put("source", source)
        pgEventJsonObj.put("url", url)

        var webViewPayload = pgEventJsonObj.toString()

        val locationJsonObj = JSONObject()
        locationJsonObj.put(
            "locationValidity",
            RunTimeVarsUtility.getLongRunTimeVar("INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS", 7200000L)
        )
        locationJsonObj.put("locationSwitch", 1)

        var pgEvent = PGEvent(
            EventInfo("IS_VALID_LOCATION", "location"),
            locationJsonObj.toString(),
            EventInfo(
                "UNITY_WEBVIEW_LOCATION_RESPONSE",
                "unity_native_callback",
                webViewPayload
            )
        )

        eventCommInterface?.onRouterResponse(pgEvent, true)
    }

    /**
     * Called with the url of a page that has started loading; the location check is tagged
     * "onPageStarted".
     */
    private fun onAddCashPageStarted(body: String) {
        checkIfValidLocation(webviewId, "onPageStarted", body)
    }

    /**
     * Same location check as onAddCashPageStarted, tagged "shouldOverrideUrlLoading" so the reply
     * shows which hook sent it.
     */
    private fun onAddCashShouldOverrideUrl(body: String) {
        checkIfValidLocation(webviewId, "shouldOverrideUrlLoading", body)
    }

    /**
     * The reply, ACR_RETURN_UPI_APPS_RESPONSE, is handled in handleResponseFromNative and reaches
     * the webview as lego event 14.
     */
    private fun returnUpiApps(gateway: String) {

        var pgEventJsonObj = JSONObject()
        pgEventJsonObj.put("webViewId", webviewId)
        var webViewPayload = pgEventJsonObj.toString()

        var payJsonObj = JSONObject()
        payJsonObj.put("gateway", gateway)
        var payloadData = payJsonObj.toString()

        var pgEvent = PGEvent(
            EventInfo("RETURN_UPI_APPS", "payment"),
            payloadData,
            EventInfo(
                "ACR_RETURN_UPI_APPS_RESPONSE",
                "unity_native_callback",
                webViewPayload
            )
        )
        eventCommInterface?.onRouterResponse(pgEvent, true)
    }


    /**
     * Gson target for the UPI reply. Its field names must match the keys "shouldShowNewUpi" and
     * "upiApps" built in handleResponseFromNative. Each UpiApp takes the "name" and "packageName"
     * keys of a list element, and other keys are ignored.
     */
    data class UpiAppsResponse(
        val shouldShowNewUpi: Boolean,
        val upiApps: List<UpiApp>
    )

    data class UpiApp(
        var name: String,
        var packageName: String
    )

    private fun initiatePayment(jsonObject: JSONObject) {
        var pgEventJsonObj = JSONObject()
        pgEventJsonObj.put("webViewId", webviewId)
        var webViewPayload = pgEventJsonObj.toString()

        var payJsonObj = JSONObject()

        /**
         * If paymentData is a nested object, optString returns its JSON text, so it is forwarded
         * as a string. The full request is also nested as an object under requestData. A missing
         * paymentType becomes 0 through optInt.
         */
        val paymentDataString = jsonObject.optString("paymentData")


        val gateWayv = jsonObject.optString("gateway")
        val paymentTypev = jsonObject.optInt("paymentType")
        payJsonObj.put("paymentData", paymentDataString)
        payJsonObj.put("gateway", gateWayv)
        payJsonObj.put("paymentType", paymentTypev)
        payJsonObj.put("requestData", jsonObject)
        payJsonObj.put("env", "prod")


        val payJsonData = payJsonObj.toString()
        var pgEvent = PGEvent(
            EventInfo("INITIATE_PAYMENT", "payment"),
            payJsonData,
            EventInfo(
                "ACR_INITIATE_PAYMENT_RESPONSE",
                "unity_native_callback",
                webViewPayload
            )
        )
        eventCommInterface?.onRouterResponse(pgEvent)
    }

    /**
     * The whole incoming object is sent as a string in paymentData, with the gateway fixed to
     * "juspay_agg". The event name is INITIATE_PAYMENT, the same as in initiatePayment. The
     * different callback name makes handleResponseFromNative send the reply as lego event 44
     * instead of 16.
     */
    private fun initiateJuspayPayment(jsonObject: JSONObject) {
        var paymentType = jsonObject.optInt("paymentType")

        var pgEventJsonObj = JSONObject()
        pgEventJsonObj.put("webViewId", webviewId)
        var webViewPayload = pgEventJsonObj.toString()

        var payJsonObj = JSONObject()
        payJsonObj.put("paymentData", jsonObject.toString())
        payJsonObj.put("gateway", "juspay_agg")
        payJsonObj.put("paymentType", paymentType)

        val payJsonData = payJsonObj.toString()


        var pgEvent = PGEvent(
            EventInfo("INITIATE_PAYMENT", "payment"),
            payJsonData,
            EventInfo(
                "ACR_INITIATE_JUSPAY_PAYMENT",
                "unity_native_callback",
                webViewPayload
            )
        )
        eventCommInterface?.onRouterResponse(pgEvent)

    }

    /**
     * Asks for a new fullscreen portrait webview that loads the url given in body. The new webview
     * gets a fresh random id, not this handler's webviewId, and its callback carries no payload.
     */
    private fun startAddCashJourney(body: String) {
        var pgEventJsonObj = JSONObject()
        pgEventJsonObj.put("webviewId", NativeUtil.generateRandomUUID())
        pgEventJsonObj.put("url", body)
        pgEventJsonObj.put("orientation", "portrait")
        pgEventJsonObj.put("isBackgroundTransparent", false)
        pgEventJsonObj.put("webviewType", "FULLSCREEN")

        val webViewPayload = pgEventJsonObj.toString()

        val pgEvent = PGEvent(
            EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback"),
            webViewPayload,
            EventInfo("unity_native_callback", "unity_native_callback")
        )
        eventCommInterface?.onRouterResponse(pgEvent)
    }

    /**
     * Shape sent to the webview. InitPaymentResponse2's boolean becomes success 1 or 0, and the
     * paymentResponse string is parsed into a Gson JsonObject.
     */
    data class InitPaymentResponse(
        val success: Int,
        val orderId: String? = null,
        val message: String? = null,
        val response: JsonObject? = null
    )

    /**
     * Shape of the native result: paymentResponse arrives as JSON text, not as a nested object.
     */
    data class InitPaymentResponse2(
        val isSuccess: Boolean,
        val orderId: String? = null,
        val message: String? = null,
        val paymentResponse: String? = null
    )

    /**
     * Replies are chosen by eventData.name, and names with no branch are ignored. payloadInfo must
     * be JSON whose "result" holds JSON text. A missing result gives "", and JSONObject("")
     * throws.
     */
    fun handleResponseFromNative(pgEvent: PGEvent) {
        Logger.e(TAG,"handleResponseFromNative :: Got Response from Native :: PgEvent is $pgEvent")
        when (pgEvent.eventData.name) {
            "ACR_INITIATE_PAYMENT_RESPONSE" -> {
                val payloadInfo = JSONObject(pgEvent.payloadInfo)
                val resultString = payloadInfo.optString("result")
                // The result is parsed here and then turned back into text for Gson. Any text that
                // is not a JSON object fails at this point, before Gson sees it.
                val result = JSONObject(resultString)
                val gson = Gson()

                val initPaymentResponseObj = object : TypeToken<InitPaymentResponse2>() {}.type
                val initPaymentResponse = gson.fromJson<InitPaymentResponse2>(result.toString(), initPaymentResponseObj)
                val initPaymentResponseObj2 = object : TypeToken<JsonObject>() {}.type

                // For example, {"isSuccess":true,"orderId":"A1","paymentResponse":"{\"k\":1}"}
                // becomes success 1, orderId "A1", response {"k":1}. If paymentResponse is
                // missing, Gson returns null for it and response is null.
                val initPaymentResponseModel = InitPaymentResponse(
                    if (initPaymentResponse.isSuccess) 1 else 0,
                    initPaymentResponse.orderId,
                    initPaymentResponse.message,
                    response = gson.fromJson<JsonObject>(initPaymentResponse.paymentResponse, initPaymentResponseObj2)
                )

                BaseWebviewUtility.sendLegoEventToWebview(16, initPaymentResponseModel, webViewOperationHandler)
            }
            "ACR_INITIATE_JUSPAY_PAYMENT" -> {
                val payloadInfo = JSONObject(pgEvent.payloadInfo)
                val resultString = payloadInfo.optString("result")
                val result = JSONObject(resultString)
                val gson = Gson()

                val initPaymentResponseObj = object : TypeToken<InitPaymentResponse2>() {}.type
                val initPaymentResponse = gson.fromJson<InitPaymentResponse2>(result.toString(), initPaymentResponseObj)
                val initPaymentResponseObj2 = object : TypeToken<JsonObject>() {}.type
                val initPaymentResponseModel = InitPaymentResponse(
                    if (initPaymentResponse.isSuccess) 1 else 0,
                    initPaymentResponse.orderId,
                    initPaymentResponse.message,
                    response = gson.fromJson<JsonObject>(initPaymentResponse.paymentResponse, initPaymentResponseObj2)
                )

                BaseWebviewUtility.sendLegoEventToWebview(44, initPaymentResponseModel, webViewOperationHandler)
            }
            "ACR_RETURN_UPI_APPS_RESPONSE" -> {
                val payloadInfo = JSONObject(pgEvent.payloadInfo)
                val resultString = payloadInfo.optString("result")
                val result = JSONObject(resultString)
                
                // A missing list makes optJSONArray return null. Putting null into a JSONObject
                // removes the key, so upiApps is simply absent from tempJsonObj. A missing
                // shouldShowNewUpi becomes false.
                val upiAppsList = result.optJSONArray("userInstalledAppsList")
                val isShowNewUpi = result.optBoolean("shouldShowNewUpi")
                val gson = Gson()
                val upiAppsResponseObj = object : TypeToken<UpiAppsResponse>() {}.type
                val tempJsonObj = JSONObject()

                tempJsonObj.put("shouldShowNewUpi",isShowNewUpi)
                tempJsonObj.put("upiApps",upiAppsList)

                // The org.json values go through a JSON string so Gson can build the typed
                // UpiAppsResponse from them.
                val finalResponse = gson.fromJson<UpiAppsResponse>(tempJsonObj.toString(), upiAppsResponseObj)
                BaseWebviewUtility.sendLegoEventToWebview(14, finalResponse, webViewOperationHandler)
            }
        }
    }

    /**
     * The request body is an empty object. handleResponseFromNative has no branch for
     * ACR_START_FETCH_UPI_APP_RESPONSE.
     */
    private fun startFetchingUpiApps() {
        var pgEventJsonObj = JSONObject()
        pgEventJsonObj.put("webViewId", webviewId)
        var webViewPayload = pgEventJsonObj.toString()

        var payJsonData = JSONObject()

        var pgEvent = PGEvent(
            EventInfo("START_FETCHING_UPI_APPS", "payment"),
            payJsonData.toString(),
            EventInfo(
                "ACR_START_FETCH_UPI_APP_RESPONSE",
                "unity_native_callback",
                webViewPayload
            )
        )
        eventCommInterface?.onRouterResponse(pgEvent, true)
    }

    /**
     * The callback payload is built inline with the outer handler's webviewId, in the same shape
     * the other requests use. Its reply name also has no branch in handleResponseFromNative.
     */
    private fun cancelPayment() {
        val pgEvent = PGEvent(
            EventInfo("CANCEL_PAYMENT", "payment"),
            JSONObject().toString(),
            EventInfo(
                "ACR_CANCEL_PAYMENT_RESPONSE",
                "unity_native_callback",
                JSONObject().apply { put("webViewId", this@WebviewAddCashHandler.webviewId) }.toString()
            )
        )

        eventCommInterface?.onRouterResponse(pgEvent, true)
    }

    private fun checkAndSendSuccessResponse() {
        // Sends only after MID_ACR_SUCCESS_EVENT has set the session flag; otherwise the action
        // does nothing. The flag is not cleared here, so calling the action again sends the event
        // again.
        if (NativeUtil.getUserSessionVarBoolean("isAddCashSuccess")) {
            Logger.d(TAG, "checkAndSendSuccessResponse :: Sending onAddCashSuccess Event to Unity...")
            eventCommInterface?.onRouterResponse(
                PGEvent(
                    EventInfo("onAddCashSuccess", "unity_native_callback"),
                    JSONObject().apply {
                        put("isSuccess", true)
                        put("result", "")
                    }.toString(),
                    EventInfo(
                        "unity_native_callback",
                        "unity_native_callback"
                    )
                ), false, true
            )
        }
    }
}
