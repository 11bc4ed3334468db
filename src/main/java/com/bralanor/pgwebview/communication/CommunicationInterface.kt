package com.bralanor.pgwebview.communication

import com.bralanor.pgeventbus.event.PGEvent

/**
 * Hands a reply built by the webview manager to the module that posts it on the bus.
 */
interface CommunicationInterface {
    fun onReceive(pgEvent: PGEvent)
}
