/*
 * Wraps a position request: PositionRequestPayload parses payloadInfo, and parse returns null when
 * that yields no request.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.PositionWebViewRequest
import org.json.JSONException

class PositionWebivewPGEvent(
    val parsedPayload: PositionWebViewRequest
) : PGEvent() {

    companion object {
        @Throws(JSONException::class)
        fun parse(event: PGEvent): PositionWebivewPGEvent? {
            val request = PositionRequestPayload.parsePayload(event.payloadInfo)
            // clone(event) runs on the wrapper before it is returned.
            return if (request != null) PositionWebivewPGEvent(request).apply { clone(event) } else null
        }
    }
}
