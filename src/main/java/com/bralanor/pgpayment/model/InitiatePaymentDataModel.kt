package com.bralanor.pgpayment.model

/** INITIATE_PAYMENT payload: the gateway, its payment data as a JSON string, and 0 (collect) or 1 (intent). */
data class InitiatePaymentDataModel(
    val gateway: String,
    val paymentData: String?,
    val paymentType: Int = 0
)
