/*
 * Wraps a go-forward request: parse reads payloadInfo with BaseRequestPayload, the same parser
 * that go-back and reload use, and returns null if nothing parses.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.BaseWebViewRequest
import org.json.JSONException

class GoForwardWebviewPGEvent(
    val parsedPayload: BaseWebViewRequest
) : PGEvent() {

    companion object {
        @Throws(JSONException::class)
        fun parse(event: PGEvent): GoForwardWebviewPGEvent? {
            val request = BaseRequestPayload.parsePayload(event.payloadInfo)
            return if (request != null) GoForwardWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
