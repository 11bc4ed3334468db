// Stand-in for the Cashfree PG SDK (not served here): a UPI payment of one session.
package com.cashfree.pg.core.api.upi

import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.base.CFPayment
import com.cashfree.pg.core.api.exception.CFException

class CFUPIPayment private constructor(session: CFSession) : CFPayment(session) {
    class CFUPIPaymentBuilder {
        private var session: CFSession? = null
        private var cfUPI: CFUPI? = null

        fun setSession(session: CFSession) = apply { this.session = session }
        fun setCfUPI(cfUPI: CFUPI) = apply { this.cfUPI = cfUPI }

        @Throws(CFException::class)
        fun build() = CFUPIPayment(session ?: throw CFException("session missing")).also { cfUPI ?: throw CFException("upi missing") }
    }
}
