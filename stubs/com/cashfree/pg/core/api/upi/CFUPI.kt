// Stand-in for the Cashfree PG SDK (not served here): a UPI payment method (app id or VPA); no payment
// is made here, so it keeps neither.
package com.cashfree.pg.core.api.upi

class CFUPI private constructor() {
    enum class Mode { INTENT }

    class CFUPIBuilder {
        fun setMode(mode: Mode) = this
        fun setUPIID(upiId: String?) = this
        fun build() = CFUPI()
    }
}
