package com.bralanor.pgpayment.model.juspay

import com.google.gson.annotations.SerializedName as c_2

/**
 * paymentData is the only non-nullable field. merchantId, clientId and env are mutable and carry
 * no key annotation, unlike the others, so they can be set after construction.
 */
data class StartJuspayPaymentRequest(
    @c_2("paymentMethod")
    val paymentMethod: String?,

    @c_2("action")
    val action: String?,

    @c_2("orderId")
    val orderId: String?,

    @c_2("clientAuthToken")
    val clientAuthToken: String?,

    @c_2("returnUrl")
    val returnUrl: String?,

    @c_2("endUrl")
    val endUrl: String?,

    @c_2("currency")
    val currency: String?,

    @c_2("cardNumber")
    val cardNumber: String?,

    @c_2("cardExpMonth")
    val cardExpMonth: Int?,

    @c_2("cardExpYear")
    val cardExpYear: Int?,

    @c_2("cardSecurityCode")
    val cardSecurityCode: String?,

    @c_2("transactionId")
    val transactionId: Int?,

    @c_2("paymentLink")
    val paymentLink: String?,

    @c_2("paymentData")
    val paymentData: PaymentData,

    var merchantId: String?,
    var clientId: String?,
    var env: String?
)
