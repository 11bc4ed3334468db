/*
 * Turns a bus PGEvent into a typed animated-scale request: parse feeds payloadInfo to
 * AnimatedScaleRequestPayload and returns null when no request comes back.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.AnimatedScaleWebViewRequest
import org.json.JSONException

class AnimatedScaleWebviewPGEvent(
    val parsedPayload: AnimatedScaleWebViewRequest
) : PGEvent() {

    companion object {
        /**
         * A JSONException from parsing passes up unhandled.
         */
        @Throws(JSONException::class)
        fun parse(event: PGEvent): AnimatedScaleWebviewPGEvent? {
            val request = AnimatedScaleRequestPayload.parsePayload(event.payloadInfo)
            return if (request != null) AnimatedScaleWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
