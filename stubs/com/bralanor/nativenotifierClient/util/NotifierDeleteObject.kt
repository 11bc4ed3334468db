// Stand-in for the maker's notifier client (not in this tree): messages deleted from a zone, as JSON
// text.
package com.bralanor.nativenotifierClient.util

data class NotifierDeleteObject(val zone: String, val ntfrMsgsInJsonFmt: String)
