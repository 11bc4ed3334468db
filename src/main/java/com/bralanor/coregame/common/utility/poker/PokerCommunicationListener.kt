package com.bralanor.coregame.common.utility.poker

/** The core game's side of the poker app: it receives the poker app's messages as JSON text. */
interface PokerCommunicationListener {
    fun onPokerResponse(response: String)
}
