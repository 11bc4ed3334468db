/*
 * Wraps a load-HTML request: payloadInfo goes through LoadHtmlRequestPayload, and parse gives null
 * instead of an event when that returns no request.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.LoadHtmlWebViewRequest
import org.json.JSONException

class LoadHtmlWebviewPGEvent(
    val parsedPayload: LoadHtmlWebViewRequest
) : PGEvent() {

    companion object {
        /**
         * Parse errors surface as a JSONException.
         */
        @Throws(JSONException::class)
        fun parse(event: PGEvent): LoadHtmlWebviewPGEvent? {
            val request = LoadHtmlRequestPayload.parsePayload(event.payloadInfo)
            return if (request != null) LoadHtmlWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
