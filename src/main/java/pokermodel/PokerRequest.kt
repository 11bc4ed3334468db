package pokermodel

/** Body of the poker auth request. */
data class PokerRequest(val userStatedState: String?, val request: Int, val supportBackToBackTables: Boolean)
