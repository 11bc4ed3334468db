/*
 * Mutable request with every field nullable and null at first. The caller sets only the fields
 * that apply, such as the error for a failed checkout.
 */
package com.bralanor.pgpayment.model.razorpay

import com.bralanor.pgpayment.model.BaseProcessPaymentRequest

/** Razorpay process-payment request; the snake-case names are the server's keys. */
class RPProcessPaymentRequest : BaseProcessPaymentRequest() {
    var razorpay_order_id: String? = null
    var razorpay_payment_id: String? = null
    var razorpay_signature: String? = null
    var metadata: Any? = null
    var error: ErrorBean? = null
    var type_id: String? = null
    var source: String? = null
    var userId: String? = null
    var unique_id: String? = null

    /**
     * Holds the code and description of a failed checkout, sent under error.
     */
    data class ErrorBean(val code: String?, val description: String?)
}
