package pokermodel

/** A BI event of the poker flow; PokerSession serialises it and adds timestamp and appVersion. */
data class BiEvent(val eventName: String, val success: Boolean?)
