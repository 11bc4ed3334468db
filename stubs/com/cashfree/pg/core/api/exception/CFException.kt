// Stand-in for the Cashfree PG SDK (not served here).
package com.cashfree.pg.core.api.exception

class CFException(message: String) : Exception(message)
