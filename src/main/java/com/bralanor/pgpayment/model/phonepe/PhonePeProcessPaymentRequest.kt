/*
 * Builds a PhonePe payment request through a chained Builder, because the request's constructor is
 * private and only build() can create one. Each setter stores one value on the Builder and returns
 * that same Builder. build() then copies the Builder's current values into a new request.
 */
package com.bralanor.pgpayment.model.phonepe

import com.bralanor.pgpayment.model.BaseProcessPaymentRequest

/**
 * Every property is read-only; the Builder's typeId ends up in type_id.
 */
class PhonePeProcessPaymentRequest private constructor(
        val orderId: String?,
        val type_id: String? = null,
        val userId: String?,
        val transactionId: Long?,
        val amount: Int? = null,
        val source: String? = null,
        val currency: String?,
        val isIntentSupported: Boolean = true
) : BaseProcessPaymentRequest() {
    // Builder only Builds for PHONEPE order
    data class Builder(
            var orderId: String? = null,
            var typeId: String? = null,
            var userId: String? = null,
            var referenceId: String? = null,
            var amount: Int? = null,
            var transactionId: Long? = null,
            var source: String? = null,
            var currency: String? = null
    ) {

        /**
         * Each setter changes this Builder in place and returns it, so calls can chain; setting a
         * field twice keeps the last value.
         */
        fun orderId(orderId: String): Builder {
            this.orderId = orderId
            return this
        }

        fun typeId(typeId: String): Builder {
            this.typeId = typeId
            return this
        }

        fun userId(userId: String): Builder {
            this.userId = userId
            return this
        }

        fun amount(amount: Int): Builder {
            this.amount = amount
            return this
        }

        fun transactionId(transactionId: Long): Builder {
            this.transactionId = transactionId
            return this
        }

        fun source(source: String): Builder {
            this.source = source
            return this
        }

        fun currency(currency: String): Builder {
            this.currency = currency
            return this
        }

        /**
         * No field is checked here: anything left unset reaches the request as null, and
         * isIntentSupported is always true.
         */
        fun build(): PhonePeProcessPaymentRequest {
            return PhonePeProcessPaymentRequest(orderId, typeId, userId,
                    transactionId, amount, source, currency, true)
        }

    }
}
