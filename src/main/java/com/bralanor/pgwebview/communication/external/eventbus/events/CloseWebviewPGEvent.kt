/*
 * Wraps a close request: parse reads payloadInfo with CloseRequestPayload into a
 * CloseWebViewRequest, or returns null when none is produced.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONException

class CloseWebviewPGEvent(
    val parsedPayload: CloseWebViewRequest
) : PGEvent() {

    companion object {
        @Throws(JSONException::class)
        fun parse(event: PGEvent): CloseWebviewPGEvent? {
            val request = CloseRequestPayload.parsePayload(event.payloadInfo)
            // clone(event) is applied before return.
            return if (request != null) CloseWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
