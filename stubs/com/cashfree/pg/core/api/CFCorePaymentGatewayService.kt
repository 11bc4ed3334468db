// Stand-in for the Cashfree PG SDK (not served here). It completes no payment: every doPayment is
// answered through the checkout callback as a payment the user cancelled.
package com.cashfree.pg.core.api

import android.content.Context
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.base.CFPayment
import com.cashfree.pg.core.api.exception.CFException
import com.cashfree.pg.core.api.utils.CFErrorResponse

open class CFCorePaymentGatewayService {
    @Throws(CFException::class)
    open fun doPayment(context: Context, payment: CFPayment) {
        val orderId = payment.session.orderId
        CFPaymentGatewayService.getInstance().checkoutCallback
            ?.onPaymentFailure(CFErrorResponse("CANCELLED", "Payment not completed", "payment_cancelled", "request_failed"), orderId)
    }

    companion object {
        private var instance = CFCorePaymentGatewayService()

        @JvmStatic
        fun getInstance(): CFCorePaymentGatewayService = instance
    }
}
