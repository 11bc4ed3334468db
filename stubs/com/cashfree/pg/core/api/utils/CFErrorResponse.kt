// Stand-in for the Cashfree PG SDK (not served here): a failed checkout's answer.
package com.cashfree.pg.core.api.utils

class CFErrorResponse(val status: String?, val message: String?, val code: String?, val type: String?) {
    override fun toString() = "CFErrorResponse(status=$status, message=$message, code=$code, type=$type)"
}
