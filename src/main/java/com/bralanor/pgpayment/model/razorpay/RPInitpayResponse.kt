package com.bralanor.pgpayment.model.razorpay

import com.bralanor.pgpayment.model.BaseInitPayResponse

/** Razorpay init-pay answer: id is Razorpay's order id, orderId the server's. */
data class RPInitpayResponse(
    val id: String? = null,
    val orderId: String? = null,
    val merchantKey: String? = null,
    val amount: Int? = null,
    val currency: String? = null
) : BaseInitPayResponse()
