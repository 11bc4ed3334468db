/*
 * Turns a bus PGEvent into a typed animated-move request: parse feeds payloadInfo to
 * AnimatedMoveRequestPayload and returns null when no request comes back.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.AnimatedMoveWebViewRequest
import org.json.JSONException

class AnimatedMoveWebviewPGEvent(
    val parsedPayload: AnimatedMoveWebViewRequest
) : PGEvent() {

    companion object {
        /**
         * A JSONException from parsing reaches the caller.
         */
        @Throws(JSONException::class)
        fun parse(event: PGEvent): AnimatedMoveWebviewPGEvent? {
            val request = AnimatedMoveRequestPayload.parsePayload(event.payloadInfo)
            return if (request != null) AnimatedMoveWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
