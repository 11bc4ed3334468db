/*
 * Carries the PhonePe init-pay response as an immutable subtype of BaseInitPayResponse, with
 * optional notes and additional data nested as UserInfo and AdditionalData. Its toString renders
 * every property, and nested values go through their own toString.
 */
package com.bralanor.pgpayment.model.phonepe

import com.bralanor.pgpayment.model.BaseInitPayResponse

/**
 * transactionId, requestParameter, checkSum, actionUrl and attempts are non-null with no default,
 * so every constructor call must pass them; the other properties default to null.
 */
data class PhonePeInitPayResponse(
    val amount: Int? = null,
    val amount_paid: Int? = null,
    val notes: UserInfo? = null,
    val dummyEmail: String? = null,
    val orderId: String? = null,
    val created_at: Long? = null,
    val offer_id: String? = null,
    val merchantKey: String? = null,
    val transactionId: Long,
    val paymentType: String? = null,
    val callback: String? = null,
    val amount_due: Int? = null,
    val currency: String? = null,
    val receipt: String? = null,
    val typeId: String? = null,
    val additionalData: AdditionalData? = null,
    val entity: String? = null,
    val requestParameter: String,
    val checkSum: String,
    val actionUrl: String,
    val status: String? = null,
    val attempts: Int,
    val packageName: String? = null
) : BaseInitPayResponse() {

    /**
     * Lists all 23 properties in declaration order.
     */
    override fun toString(): String {
        return "PhonePeInitPayResponse(amount=$amount, amount_paid=$amount_paid, notes=$notes, dummyEmail=$dummyEmail, orderId=$orderId, created_at=$created_at, offer_id=$offer_id, merchantKey=$merchantKey, transactionId=$transactionId, paymentType=$paymentType, callback=$callback, amount_due=$amount_due, currency=$currency, receipt=$receipt, typeId=$typeId, additionalData=$additionalData, entity=$entity, requestParameter=$requestParameter, checkSum=$checkSum, actionUrl=$actionUrl, status=$status, attempts=$attempts, packageName=$packageName)"
    }
}
