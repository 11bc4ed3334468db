/*
 * Starts a Razorpay checkout once the activity is created, takes its success or error callback and
 * finishes with a JSON copy of the outcome as the result.
 */
package com.bralanor.pgpayment.sdk.razorpay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bralanor.pgpayment.model.razorpay.RPPaymentActivityResult
import com.google.gson.Gson
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.razorpay.Razorpay
import org.json.JSONObject

/**
 * Runs the Razorpay intent-flow checkout (extras KEY_MERCHANT_KEY, KEY_CHECKOUT_DATA) and returns
 * its answer as KEY_RP_PAYMENT_RESULT, which the host hands back as UPI_RESPONSE_BUNDLE.
 */
class RPPaymentActivity : Activity(), PaymentResultWithDataListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing checkout extra is read as an empty JSON object.
        val checkoutData = JSONObject(intent.getStringExtra("KEY_CHECKOUT_DATA") ?: "{}")
        // This activity is the listener, so the outcome arrives in onPaymentSuccess or
        // onPaymentError.
        Razorpay(this, intent.getStringExtra("KEY_MERCHANT_KEY")).submit(checkoutData, this)
    }

    override fun onPaymentSuccess(razorpayPaymentId: String, paymentData: PaymentData) =
        finishWith(RPPaymentActivityResult(true, paymentData.orderId, razorpayPaymentId, paymentData.signature, null, null, null))

    /**
     * No payment id is set here, and the error code travels as a string.
     */
    override fun onPaymentError(code: Int, description: String, paymentData: PaymentData) =
        finishWith(RPPaymentActivityResult(false, paymentData.orderId, null, paymentData.signature, description, code.toString(), null))

    private fun finishWith(result: RPPaymentActivityResult) {
        // RESULT_OK is set for failures too, so only the success flag inside the JSON tells the
        // two apart.
        setResult(RESULT_OK, Intent().putExtra("KEY_RP_PAYMENT_RESULT", Gson().toJson(result)))
        finish()
    }
}
