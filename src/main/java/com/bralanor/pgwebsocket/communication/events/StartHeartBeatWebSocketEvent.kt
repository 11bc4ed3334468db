/*
 * Builds a typed heartbeat-start event from a generic PGEvent by parsing its payloadInfo JSON into
 * a SocketWithMessageRequest.
 */
package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebsocket.communication.events.parser.SocketWithMessageRequest

class StartHeartBeatWebSocketEvent(val parsedPayload : SocketWithMessageRequest) : PGEvent() {


    companion object {
        fun parse(event: PGEvent) : StartHeartBeatWebSocketEvent? {
            // Gson returns null for empty input, which skips the let block and reaches the null
            // return below.
            StartHeartBeatWebSocketPayload.parsePayload(event.payloadInfo)?.let { payload: SocketWithMessageRequest ->
                val startEvent = StartHeartBeatWebSocketEvent(payload)
                startEvent.clone(event)
                return startEvent
            }
            return null
        }
    }
}
