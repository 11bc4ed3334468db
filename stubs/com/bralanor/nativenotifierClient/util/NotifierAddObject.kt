// Stand-in for the maker's notifier client (not in this tree): messages added to a zone, as JSON text.
package com.bralanor.nativenotifierClient.util

data class NotifierAddObject(val zone: String, val ntfrMsgsInJsonFmt: String)
