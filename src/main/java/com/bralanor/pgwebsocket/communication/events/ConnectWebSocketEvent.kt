/*
 * Builds a typed connect event from a generic PGEvent by parsing its payloadInfo as a
 * CreateSocketRequest; a null parse result yields null instead of an event.
 */
package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebsocket.communication.events.parser.CreateSocketRequest

class ConnectWebSocketEvent(val parsedPayload:CreateSocketRequest):
    PGEvent()
{
    companion object
    {
        fun parse(event: PGEvent): ConnectWebSocketEvent?
        {
            val parsedPayload = ConnectWebSocketPayload.parsePayload(event.payloadInfo)
            return if (parsedPayload != null)
            {
                val connectWebSocketEvent = ConnectWebSocketEvent(parsedPayload)
                // clone is applied to the new instance after construction, passing the source
                // event.
                connectWebSocketEvent.clone(event)
                connectWebSocketEvent
            } else
            {
                null
            }
        }
    }
}
