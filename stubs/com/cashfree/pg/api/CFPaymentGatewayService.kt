// Stand-in for the Cashfree PG SDK (not served here): keeps the checkout callback that the
// payment answers go to.
package com.cashfree.pg.api

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback

class CFPaymentGatewayService private constructor() {
    var checkoutCallback: CFCheckoutResponseCallback? = null
        private set

    fun setCheckoutCallback(callback: CFCheckoutResponseCallback) {
        checkoutCallback = callback
    }

    companion object {
        private val instance = CFPaymentGatewayService()

        @JvmStatic
        fun getInstance(): CFPaymentGatewayService = instance
    }
}
