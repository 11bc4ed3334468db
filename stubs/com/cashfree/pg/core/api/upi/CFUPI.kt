// Stand-in for the Cashfree PG SDK (not served here): a UPI payment method (app id or VPA).
package com.cashfree.pg.core.api.upi

class CFUPI private constructor(val mode: Mode, val upiId: String?) {
    enum class Mode { INTENT, COLLECT }

    class CFUPIBuilder {
        private var mode = Mode.INTENT
        private var upiId: String? = null

        fun setMode(mode: Mode) = apply { this.mode = mode }
        fun setUPIID(upiId: String?) = apply { this.upiId = upiId }
        fun build() = CFUPI(mode, upiId)
    }
}
