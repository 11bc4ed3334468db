package com.bralanor.pgpayment.model.juspay

import com.google.gson.annotations.SerializedName

/** Juspay's payment data: the common PaymentData and the init-pay request headers it carries. */
class PaymentData : com.bralanor.pgpayment.model.PaymentData() {
    @SerializedName("initPaymentHttpRequestData")
    var initPaymentHttpRequestData: InitPaymentHttpRequestData? = null
}
