/*
 * Turns payment requests into PGEvent messages and hands them to a ComplexLayerCommInterface
 * through onRouterResponse. Each method builds an event tagged with category "payment", a JSON
 * payload serialized to a string, and a callback EventInfo of type "unity_native_callback". That
 * callback's metadata carries the given webviewId, so a response can be matched to the web view
 * that asked. The object keeps no state, so calls need no particular order here. A null interface
 * makes every method a silent no-op.
 */
package com.bralanor.coregame.common.utility.payment

import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import org.json.JSONException
import org.json.JSONObject

object PaymentUtility {

    @Throws(JSONException::class)
    fun initiatePayment(clci: ComplexLayerCommInterface?, paymentDataJson: JSONObject, webviewId: String) {
        // With a null clci nothing is built or sent and no error is raised; inside the block the
        // parameter is smart-cast to non-null.
        clci?.let {
            val objEvent = PGEvent(
                eventInfo = EventInfo("INITIATE_PAYMENT", "payment"),
                payload = JSONObject().apply {
                    // Only three keys are copied from the caller's JSON; any other fields in
                    // paymentDataJson are dropped.
                    put("paymentData", paymentDataJson.optString("paymentData"))
                    // optString yields an empty string when the key is missing, so an absent
                    // gateway is forwarded as "" rather than failing.
                    put("gateway", paymentDataJson.optString("gateway"))
                    // optInt falls back to 0 for a missing or non-numeric paymentType; for
                    // example, {"paymentType":"abc"} is sent as 0.
                    put("paymentType", paymentDataJson.optInt("paymentType"))
                }.toString(),
                callbackInfo = EventInfo(
                    name = "ACR_INITIATE_PAYMENT_RESPONSE",
                    type = "unity_native_callback",
                    metaData = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            clci.onRouterResponse(objEvent)
        }
    }

    /**
     * Builds the same payload and event as initiatePayment; only the callback name differs, so
     * responses arrive under ACR_INITIATE_JUSPAY_PAYMENT.
     */
    @Throws(JSONException::class)
    fun initiateJuspayPayment(clci: ComplexLayerCommInterface?, paymentDataJson: JSONObject, webviewId: String) {
        clci?.let {
            val objEvent = PGEvent(
                eventInfo = EventInfo("INITIATE_PAYMENT", "payment"),
                payload = JSONObject().apply {
                    put("paymentData", paymentDataJson.optString("paymentData"))
                    put("gateway", paymentDataJson.optString("gateway"))
                    put("paymentType", paymentDataJson.optInt("paymentType"))
                }.toString(),
                callbackInfo = EventInfo(
                    name = "ACR_INITIATE_JUSPAY_PAYMENT",
                    type = "unity_native_callback",
                    metaData = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            clci.onRouterResponse(objEvent)
        }
    }

    @Throws(JSONException::class)
    fun initPaymentSdk(clci: ComplexLayerCommInterface?, webviewId: String) {
        clci?.let {
            val objEvent = PGEvent(
                eventInfo = EventInfo("INIT_SDK", "payment"),
                payload = JSONObject().apply {
                    // The gateway is fixed here rather than taken from the caller, unlike
                    // returnUpiApps, which forwards its gateway argument.
                    put("gateway", "juspay_agg")
                }.toString(),
                callbackInfo = EventInfo(
                    name = "ACR_INIT_SDK_RESPONSE",
                    type = "unity_native_callback",
                    metaData = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            clci.onRouterResponse(objEvent)
        }
    }

    @Throws(JSONException::class)
    fun returnUpiApps(clci: ComplexLayerCommInterface?, gateway: String, webviewId: String) {
        clci?.let {
            val objEvent = PGEvent(
                eventInfo = EventInfo("RETURN_UPI_APPS", "payment"),
                payload = JSONObject().apply {
                    put("gateway", gateway)
                }.toString(),
                callbackInfo = EventInfo(
                    name = "ACR_RETURN_UPI_APPS_RESPONSE",
                    type = "unity_native_callback",
                    metaData = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            // The first three senders call the one-argument onRouterResponse, while this and the
            // next two pass true as a second argument.
            clci.onRouterResponse(objEvent, true)
        }
    }

    @Throws(JSONException::class)
    fun startFetchingUpiApps(clci: ComplexLayerCommInterface?, webviewId: String) {
        clci?.let {
            val objEvent = PGEvent(
                eventInfo = EventInfo("START_FETCHING_UPI_APPS", "payment"),
                payload = JSONObject().toString(),
                callbackInfo = EventInfo(
                    name = "ACR_START_FETCH_UPI_APP_RESPONSE",
                    type = "unity_native_callback",
                    metaData = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            clci.onRouterResponse(objEvent, true)
        }
    }

    @Throws(JSONException::class)
    fun cancelPayment(clci: ComplexLayerCommInterface?, webviewId: String) {
        clci?.let {
            val objEvent = PGEvent(
                eventInfo = EventInfo("CANCEL_PAYMENT", "payment"),
                payload = JSONObject().toString(),
                callbackInfo = EventInfo(
                    name = "ACR_CANCEL_PAYMENT_RESPONSE",
                    type = "unity_native_callback",
                    metaData = JSONObject().apply { put("webViewId", webviewId) }.toString()
                )
            )
            // Like the UPI calls, cancellation is sent with the extra true argument.
            clci.onRouterResponse(objEvent, true)
        }
    }
}
