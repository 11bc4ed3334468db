/*
 * Immutable holder for one Paytm payment's values; every property is nullable and defaults to
 * null, so partial instances are allowed.
 */
package com.bralanor.pgpayment.model.paytm

data class PaytmPaymentData(
    val orderId: String? = null,
    val mid: String? = null,
    val txnToken: String? = null,
    val amount: Double? = null,
    val callbackUrl: String? = null,
    val userId: Long? = null,
    val channelId: Int? = null,
    val type_id: String? = null
) {
    /**
     * Prints all eight properties in declaration order.
     */
    override fun toString(): String = "PaytmPaymentData(orderId=$orderId, mid=$mid, txnToken=$txnToken, amount=$amount, callbackUrl=$callbackUrl, userId=$userId, channelId=$channelId, type_id=$type_id)"
}
