/*
 * Holds the result of starting a payment as one immutable data value, which can be passed wherever
 * BaseInitPayResponse is expected.
 */
package com.bralanor.pgpayment.model.juspay

import com.bralanor.pgpayment.model.BaseInitPayResponse

/**
 * Only transactionId, requestParameter, checkSum, actionUrl and attempts have no default, so every
 * construction must supply them. Every other property is nullable and becomes null when it is left
 * out, so readers must handle null for those.
 */
data class JuspayInitPayResponse(

        val amount: Int? = null,
        val amount_paid: Int? = null,
        val notes: User? = null,
        val dummyEmail : String?= null,
        val orderId: String? = null,
        val created_at: Long? = null,
        val offer_id: String? = null,
        val merchantKey: String ? = null,
        val transactionId: Long,
        val paymentType: String ? = null,
        val callback: String ? = null,
        val amount_due: Int ? =null,
        val currency: String? =null,
        val receipt: String? = null,
        val typeId: String? = null,
        val additionalData: AdditionalMetaData? = null,
        val entity: String? = null,
        val requestParameter:String,
        val checkSum: String,
        val actionUrl: String,
        val status : String? = null,
        val attempts: Int,
        val packageName: String ? = null,
        val returnUrl: String? = null,
        val customData: CustomData? = null
) : BaseInitPayResponse()
