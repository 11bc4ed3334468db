/*
 * Wraps a create request for WebviewController.create: payloadInfo goes through
 * CreateRequestPayload, and parse returns null, building no event, when that gives no request.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.CreateWebViewRequest
import org.json.JSONException

class CreateWebviewPGEvent(
    val parsedPayload: CreateWebViewRequest
) : PGEvent() {

    companion object {
        /**
         * Parse errors surface as a JSONException.
         */
        @Throws(JSONException::class)
        fun parse(event: PGEvent): CreateWebviewPGEvent? {
            val request = CreateRequestPayload.parsePayload(event.payloadInfo)
            return if (request != null) CreateWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
