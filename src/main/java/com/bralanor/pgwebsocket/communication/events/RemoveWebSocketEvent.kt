/*
 * Turns a generic PGEvent into a typed remove request by parsing its payloadInfo JSON into
 * parsedPayload.
 */
package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebsocket.communication.events.parser.SocketWithoutMessageRequest

class RemoveWebSocketEvent(val parsedPayload : SocketWithoutMessageRequest) : PGEvent() {


    companion object {
        fun parse(event: PGEvent) : RemoveWebSocketEvent? {
            // A null parse result, as Gson gives for empty input, makes parse return null, while
            // malformed JSON throws from Gson instead.
            RemoveWebSocketPayload.parsePayload(event.payloadInfo)?.let { payload: SocketWithoutMessageRequest ->
                val removeEvent = RemoveWebSocketEvent(payload)
                removeEvent.clone(event)
                return removeEvent
            }
            return null
        }
    }
}
