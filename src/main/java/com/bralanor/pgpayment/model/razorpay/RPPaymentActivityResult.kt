package com.bralanor.pgpayment.model.razorpay

/** A Razorpay checkout result, carried as JSON under KEY_RP_PAYMENT_RESULT. */
data class RPPaymentActivityResult(
    val isSuccess: Boolean,
    val orderId: String?,
    val paymentId: String?,
    val signature: String?,
    val description: String?,
    val errorCode: String?,
    val metadata: Any?
)
