/*
 * Adapts the Paytm SDK's transaction callbacks to one function that takes a Bundle. A non-null
 * transaction response is passed on unchanged. Every other callback becomes a Bundle with
 * errorType "paytmWebView" and an errorMsg string. For web-page load errors and cancellations,
 * that errorMsg is itself a serialized JSON object.
 */
package com.bralanor.pgpayment.sdk.wallet

import android.os.Bundle
import androidx.core.os.bundleOf
import com.paytm.pgsdk.PaytmPaymentTransactionCallback
import org.json.JSONObject

class PaytmTransactionHandler(val completionHandler: (Bundle) -> Unit) : PaytmPaymentTransactionCallback {

    /**
     * Copies each Bundle entry into a JSONObject. An entry that put rejects is logged and skipped,
     * so the result can hold fewer keys than the Bundle.
     */
    private fun convertBundleToJson(data: Bundle): JSONObject {
        val json = JSONObject()
        for (key in data.keySet()) {
            try {
                json.put(key, data.get(key))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return json
    }

    private fun errorResponseBundle(errorMsg: String): Bundle {
        return bundleOf("errorType" to "paytmWebView", "errorMsg" to errorMsg)
    }

    fun clientAuthenticationFailed(errorMsg: String) = completionHandler(errorResponseBundle(errorMsg))

    override fun networkNotAvailable() = completionHandler(errorResponseBundle("networkNotAvailable"))

    fun onBackPressedCancelTransaction() = completionHandler(errorResponseBundle("unexpected response, backPressedCancelTransaction for paytm "))

    override fun onErrorLoadingWebPage(iniErrorCode: Int, inErrorMessage: String, inFailingUrl: String) {
        val errorMessage = JSONObject().apply {
            put("iniErrorCode", iniErrorCode)
            put("inErrorMessage", inErrorMessage)
            put("inFailingUrl", inFailingUrl)
        }
        completionHandler(errorResponseBundle(errorMessage.toString()))
    }

    override fun onErrorProceed(errorMsg: String) = completionHandler(errorResponseBundle(errorMsg))

    /**
     * Example: error "user" with no data gives an errorMsg of {"errorMsg":"Transaction cancelled:
     * user"}, a JSON string nested inside the Bundle. When data is present, its contents sit under
     * errorResponse.
     */
    override fun onTransactionCancel(error: String, data: Bundle?) {
        val errorMessage = JSONObject().apply {
            put("errorMsg", "Transaction cancelled: $error")
            if (data != null) put("errorResponse", convertBundleToJson(data))
        }
        completionHandler(errorResponseBundle(errorMessage.toString()))
    }

    override fun onTransactionResponse(data: Bundle?) {
        // A null response counts as a failure instead of being passed on.
        if (data != null) completionHandler(data) else completionHandler(errorResponseBundle("onTransactionResponse Failed"))
    }

    override fun someUIErrorOccurred(errorMsg: String) = completionHandler(errorResponseBundle(errorMsg))
}
