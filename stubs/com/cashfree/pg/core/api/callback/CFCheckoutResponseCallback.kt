// Stand-in for the Cashfree PG SDK (not served here): where checkout answers go.
package com.cashfree.pg.core.api.callback

import com.cashfree.pg.core.api.utils.CFErrorResponse

interface CFCheckoutResponseCallback {
    fun onPaymentVerify(orderId: String?)
    fun onPaymentFailure(cfErrorResponse: CFErrorResponse?, orderId: String?)
}
