package com.bralanor.pgpayment.model

/** The payment result replied to the caller; the names are the keys the add-cash page reads. */
data class PaymentResultDataModel(
    val orderId: String?,
    val message: String?,
    val paymentResponse: String?,
    val isSuccess: Boolean
)
