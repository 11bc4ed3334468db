package com.bralanor.pgwebview.custom

import com.bralanor.pgwebview.communication.internal.eventbus.event.WindowWebviewEvent

/**
 * How a WindowWebView reports its events to the controller that placed it.
 */
interface WindowWebviewCommInterface {
    fun onEventReceived(event: WindowWebviewEvent)
}
