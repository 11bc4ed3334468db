/*
 * Holds the fields of a payment-processing request and extends BaseProcessPaymentRequest. The
 * constructor is private, so instances come only from the nested Builder. Callers chain setters on
 * a Builder, then call build, which passes every stored value into the constructor by position.
 */
package com.bralanor.pgpayment.model.juspay

import com.bralanor.pgpayment.model.BaseProcessPaymentRequest

/**
 * Fields are read-only once built. Any field the builder never set arrives as null.
 */
class JuspayProcessPaymentRequest private constructor(val orderId: String?,
                                  val type_id: String? = null,
                                  val userId: String?,
                                  val transactionId: Long?,
                                  val amount: Int? = null, 
                                  val source: String? = null, 
                                  val currency: String?,
                                  val isIntentSupported: Boolean = true) : BaseProcessPaymentRequest() {

    data class Builder(
        var orderId: String? = null, 
        var typeId: String? = null, 
        var userId: String? = null,
        var referenceId: String? = null,
        var amount: Int? = null, 
        var transactionId: Long? = null,
        var source: String? = null, 
        var currency: String? = null) {

        /**
         * Each setter stores its argument and returns the same Builder through apply, so calls
         * chain. A repeated call overwrites the earlier value.
         */
        fun orderId(orderId: String) = apply { this.orderId = orderId }

        fun typeId(typeId: String) = apply { this.typeId = typeId }

        fun userId(userId: String) = apply { this.userId = userId }

        fun amount(amount: Int) = apply { this.amount = amount }

        fun transactionId(refId: Long) = apply { this.transactionId = refId }

        fun source(source: String) = apply { this.source = source }

        fun currency(currency: String) = apply { this.currency = currency }

        /**
         * Arguments are positional, so reordering the constructor's String? parameters would
         * silently swap values. isIntentSupported is always passed as true.
         */
        fun build() = JuspayProcessPaymentRequest(
                orderId, typeId, userId, transactionId, amount, source, currency, true)
    }

}
