/*
 * Works like the connect event, for disconnects: payloadInfo is parsed as a
 * SocketWithoutMessageRequest, and a non-null result becomes a DisconnectWebSocketEvent.
 */
package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebsocket.communication.events.parser.SocketWithoutMessageRequest

class DisconnectWebSocketEvent(val parsedPayload:SocketWithoutMessageRequest):
    PGEvent()
{
    companion object
    {
        fun parse(event: PGEvent): DisconnectWebSocketEvent?
        {
            val parsedPayload = DisconnectWebSocketPayload.parsePayload(event.payloadInfo)
            // A null payload, such as from empty payloadInfo, makes parse return null so callers
            // get no event.
            return if (parsedPayload != null)
            {
                val disconnectWebSocketEvent = DisconnectWebSocketEvent(parsedPayload)
                disconnectWebSocketEvent.clone(event)
                disconnectWebSocketEvent
            } else
            {
                null
            }
        }
    }
}
