// Stand-in for Razorpay's custom-UI SDK (not served here). It completes no payment: every
// checkout submitted is answered as one the user cancelled.
package com.razorpay

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

class Razorpay(activity: Activity?, key: String?) {
    fun setWebView(webView: WebView?) {}

    fun setWebviewClient(client: WebViewClient) {}

    fun submit(checkout: JSONObject, listener: PaymentResultWithDataListener) {
        listener.onPaymentError(PAYMENT_CANCELLED, "Payment not completed", PaymentData(checkout.optString("order_id"), null))
    }

    companion object {
        const val PAYMENT_CANCELLED = 0
    }
}
