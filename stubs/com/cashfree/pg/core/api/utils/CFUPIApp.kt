// Stand-in for the Cashfree PG SDK (not served here): an installed UPI app.
package com.cashfree.pg.core.api.utils

class CFUPIApp(val displayName: String, val appId: String)
