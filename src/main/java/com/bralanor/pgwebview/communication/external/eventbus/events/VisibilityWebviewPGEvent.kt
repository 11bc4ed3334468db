/*
 * Wraps a visibility request: payloadInfo goes through VisibilityRequestPayload, and parse returns
 * null when no request results.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.VisibilityWebViewRequest
import org.json.JSONException

class VisibilityWebviewPGEvent(
    val parsedPayload: VisibilityWebViewRequest
) : PGEvent() {

    companion object {
        @Throws(JSONException::class)
        fun parse(event: PGEvent): VisibilityWebviewPGEvent? {
            val request = VisibilityRequestPayload.parsePayload(event.payloadInfo)
            // clone(event) runs on the new wrapper before it is returned.
            return if (request != null) VisibilityWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
