/*
 * Wraps a generic PGEvent as a send-message event whose parsedPayload is the
 * SocketWithMessageRequest read from its payloadInfo JSON.
 */
package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebsocket.communication.events.parser.SocketWithMessageRequest

class SendMessageWebSocketEvent(val parsedPayload : SocketWithMessageRequest) : PGEvent() {


    companion object {
        fun parse(event: PGEvent) : SendMessageWebSocketEvent? {
            SendMessageWebSocketPayload.parsePayload(event.payloadInfo)?.let { payload: SocketWithMessageRequest ->
                val sendEvent = SendMessageWebSocketEvent(payload)
                // clone is given the source event before the typed event is returned to the
                // caller.
                sendEvent.clone(event)
                return sendEvent
            }
            return null
        }
    }
}
