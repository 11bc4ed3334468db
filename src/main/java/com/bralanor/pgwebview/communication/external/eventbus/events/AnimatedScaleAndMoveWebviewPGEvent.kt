/*
 * Turns a bus PGEvent into a typed animated scale-and-move request: parse feeds payloadInfo to
 * AnimatedScaleAndMoveRequestPayload and returns null when that gives no request.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.AnimatedScaleAndMoveWebViewRequest
import org.json.JSONException

class AnimatedScaleAndMoveWebviewPGEvent(
    val parsedPayload: AnimatedScaleAndMoveWebViewRequest
) : PGEvent() {

    companion object {
        @Throws(JSONException::class)
        fun parse(event: PGEvent): AnimatedScaleAndMoveWebviewPGEvent? {
            val request = AnimatedScaleAndMoveRequestPayload.parsePayload(event.payloadInfo)
            // The wrapper gets clone(event) applied before it is returned.
            return if (request != null) AnimatedScaleAndMoveWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
