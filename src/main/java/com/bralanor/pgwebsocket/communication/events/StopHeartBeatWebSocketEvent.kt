/*
 * Converts a generic PGEvent into a heartbeat-stop event carrying a SocketWithoutMessageRequest,
 * the same request type the remove event uses.
 */
package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebsocket.communication.events.parser.SocketWithoutMessageRequest

class StopHeartBeatWebSocketEvent(val parsedPayload : SocketWithoutMessageRequest) : PGEvent() {


    companion object {
        fun parse(event: PGEvent) : StopHeartBeatWebSocketEvent? {
            StopHeartBeatWebSocketPayload.parsePayload(event.payloadInfo)?.let { payload: SocketWithoutMessageRequest ->
                val stopEvent = StopHeartBeatWebSocketEvent(payload)
                stopEvent.clone(event)
                return stopEvent
            }
            // Reached only when parsePayload returns null, because Gson parse errors propagate as
            // exceptions and never get here.
            return null
        }
    }
}
