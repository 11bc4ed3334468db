// Stand-in for the Cashfree PG SDK (not served here): the checkout session of one order.
package com.cashfree.pg.core.api

import com.cashfree.pg.core.api.exception.CFException

class CFSession private constructor(val environment: Environment, val paymentSessionID: String, val orderId: String?) {
    enum class Environment { SANDBOX, PRODUCTION }

    class CFSessionBuilder {
        private var environment = Environment.SANDBOX
        private var paymentSessionID = ""
        private var orderId: String? = null

        fun setEnvironment(environment: Environment) = apply { this.environment = environment }
        fun setPaymentSessionID(paymentSessionID: String) = apply { this.paymentSessionID = paymentSessionID }
        fun setOrderId(orderId: String?) = apply { this.orderId = orderId }

        @Throws(CFException::class)
        fun build() = CFSession(environment, paymentSessionID, orderId)
    }
}
