package com.bralanor.pgpayment.model.cashfree

import com.bralanor.pgpayment.model.BaseInitPayResponse

/** Cashfree init-pay answer: the order, its checkout session and name/value pairs such as orderAmount. */
data class CFInitpayResponse(
    val orderId: String? = null,
    val paymentSessionId: String = "",
    val gateways: List<Gateway> = emptyList()
) : BaseInitPayResponse() {
    data class Gateway(val name: String?, val value: String?)
}
