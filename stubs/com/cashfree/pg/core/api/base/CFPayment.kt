// Stand-in for the Cashfree PG SDK (not served here): a payment of one session.
package com.cashfree.pg.core.api.base

import com.cashfree.pg.core.api.CFSession

open class CFPayment(val session: CFSession) {
    fun setLoaderEnable(enabled: Boolean) {}
}
