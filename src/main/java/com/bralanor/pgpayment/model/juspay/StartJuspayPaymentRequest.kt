/*
 * Carries the inputs for starting a Juspay payment as one Gson-mapped data class: order and auth
 * token, return and end URLs, currency, card details, transaction id, payment link and payment
 * data.
 */
package com.bralanor.pgpayment.model.juspay

import com.google.gson.annotations.SerializedName

/**
 * Only paymentData is non-nullable; merchantId, clientId and env are var and unannotated, so they
 * can be set after construction and Gson keys them by property name.
 */
data class StartJuspayPaymentRequest(
    @SerializedName("paymentMethod")
    val paymentMethod: String?,

    @SerializedName("action")
    val action: String?,

    @SerializedName("orderId")
    val orderId: String?,

    @SerializedName("clientAuthToken")
    val clientAuthToken: String?,

    @SerializedName("returnUrl")
    val returnUrl: String?,

    @SerializedName("endUrl")
    val endUrl: String?,

    @SerializedName("currency")
    val currency: String?,

    @SerializedName("cardNumber")
    val cardNumber: String?,

    @SerializedName("cardExpMonth")
    val cardExpMonth: Int?,

    @SerializedName("cardExpYear")
    val cardExpYear: Int?,

    @SerializedName("cardSecurityCode")
    val cardSecurityCode: String?,

    @SerializedName("transactionId")
    val transactionId: Int?,

    @SerializedName("paymentLink")
    val paymentLink: String?,

    @SerializedName("paymentData")
    val paymentData: PaymentData,

    var merchantId: String?,
    var clientId: String?,
    var env: String?
)
