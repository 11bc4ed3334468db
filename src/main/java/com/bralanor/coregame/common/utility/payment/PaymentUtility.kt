package com.bralanor.coregame.common.utility.payment

import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import org.json.JSONException
import org.json.JSONObject

/**
 * Every function here does nothing when clci is null. Otherwise it sends one PGEvent whose
 * eventOut listenerId is the webview id wrapped as JSON. For example, "w1" becomes
 * {"webViewId":"w1"}.
 */
object PaymentUtility {

    @Throws(JSONException::class)
    fun initiatePayment(clci: ComplexLayerCommInterface?, paymentDataJson: JSONObject, webviewId: String) {
        clci?.let {
            val objEvent = PGEvent(
                eventIn = EventInfo("INITIATE_PAYMENT", "payment"),
                data = JSONObject().apply {
                    // optString gives "" and optInt gives 0 for absent keys, so missing input is
                    // forwarded as empty or zero instead of throwing.
                    put("paymentData", paymentDataJson.optString("paymentData"))
                    put("gateway", paymentDataJson.optString("gateway"))
                    put("paymentType", paymentDataJson.optInt("paymentType"))
                }.toString(),
                eventOut = EventInfo(
                    eventName = "ACR_INITIATE_PAYMENT_RESPONSE",
                    eventGroup = "unity_native_callback",
                    listenerId = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            clci.onRouterResponse(objEvent)
        }
    }

    @Throws(JSONException::class)
    fun initiateJuspayPayment(clci: ComplexLayerCommInterface?, paymentDataJson: JSONObject, webviewId: String) {
        // This builds the same request data as initiatePayment. Only the response event name
        // differs.
        clci?.let {
            val objEvent = PGEvent(
                eventIn = EventInfo("INITIATE_PAYMENT", "payment"),
                data = JSONObject().apply {
                    put("paymentData", paymentDataJson.optString("paymentData"))
                    put("gateway", paymentDataJson.optString("gateway"))
                    put("paymentType", paymentDataJson.optInt("paymentType"))
                }.toString(),
                eventOut = EventInfo(
                    eventName = "ACR_INITIATE_JUSPAY_PAYMENT",
                    eventGroup = "unity_native_callback",
                    listenerId = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            clci.onRouterResponse(objEvent)
        }
    }

    @Throws(JSONException::class)
    fun initPaymentSdk(clci: ComplexLayerCommInterface?, webviewId: String) {
        clci?.let {
            val objEvent = PGEvent(
                eventIn = EventInfo("INIT_SDK", "payment"),
                data = JSONObject().apply {
                    // The gateway is always "juspay_agg" here and is not taken from the caller.
                    put("gateway", "juspay_agg")
                }.toString(),
                eventOut = EventInfo(
                    eventName = "ACR_INIT_SDK_RESPONSE",
                    eventGroup = "unity_native_callback",
                    listenerId = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            clci.onRouterResponse(objEvent)
        }
    }

    @Throws(JSONException::class)
    fun returnUpiApps(clci: ComplexLayerCommInterface?, gateway: String, webviewId: String) {
        clci?.let {
            val objEvent = PGEvent(
                eventIn = EventInfo("RETURN_UPI_APPS", "payment"),
                data = JSONObject().apply {
                    // The gateway is passed through unchecked, so an empty string is sent as is.
                    put("gateway", gateway)
                }.toString(),
                eventOut = EventInfo(
                    eventName = "ACR_RETURN_UPI_APPS_RESPONSE",
                    eventGroup = "unity_native_callback",
                    listenerId = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            clci.onRouterResponse(objEvent, true)
        }
    }

    @Throws(JSONException::class)
    fun startFetchingUpiApps(clci: ComplexLayerCommInterface?, webviewId: String) {
        clci?.let {
            val objEvent = PGEvent(
                eventIn = EventInfo("START_FETCHING_UPI_APPS", "payment"),
                data = JSONObject().toString(),
                eventOut = EventInfo(
                    eventName = "ACR_START_FETCH_UPI_APP_RESPONSE",
                    eventGroup = "unity_native_callback",
                    listenerId = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            clci.onRouterResponse(objEvent, true)
        }
    }

    @Throws(JSONException::class)
    fun cancelPayment(clci: ComplexLayerCommInterface?, webviewId: String) {
        clci?.let {
            val objEvent = PGEvent(
                eventIn = EventInfo("CANCEL_PAYMENT", "payment"),
                data = JSONObject().toString(),
                eventOut = EventInfo(
                    eventName = "ACR_CANCEL_PAYMENT_RESPONSE",
                    eventGroup = "unity_native_callback",
                    listenerId = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            clci.onRouterResponse(objEvent, true)
        }
    }
}
