/*
 * Wraps an optional order id, printed by toString; nested in PhonePeInitPayResponse.
 */
package com.bralanor.pgpayment.model.phonepe

data class AdditionalData(
    val orderId: String? = null
) {
    override fun toString(): String {
        return "AdditionalData(orderId=$orderId)"
    }
}
