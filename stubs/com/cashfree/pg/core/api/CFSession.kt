// Stand-in for the Cashfree PG SDK (not served here): the checkout session of one order.
package com.cashfree.pg.core.api

import com.cashfree.pg.core.api.exception.CFException

class CFSession private constructor(val orderId: String?) {
    enum class Environment { SANDBOX, PRODUCTION }

    class CFSessionBuilder {
        private var orderId: String? = null

        fun setEnvironment(environment: Environment) = this
        fun setPaymentSessionID(paymentSessionID: String) = this
        fun setOrderId(orderId: String?) = apply { this.orderId = orderId }

        @Throws(CFException::class)
        fun build() = CFSession(orderId)
    }
}
