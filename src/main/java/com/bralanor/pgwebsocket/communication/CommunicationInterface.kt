package com.bralanor.pgwebsocket.communication

import com.bralanor.pgwebsocket.communication.events.InternalWebSocketResponse

/**
 * How PGWebSocketManager hands a socket result back to the event handler, which replies to the
 * request that carries the response's uniqueUUID.
 */
interface CommunicationInterface {
    fun onReceiveEvent(responseEvent: InternalWebSocketResponse)
}
