/*
 * Wraps a load-data request: LoadDataRequestPayload parses payloadInfo, and parse returns null
 * instead of an event when it yields no request.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.LoadDataWebViewRequest
import org.json.JSONException

class LoadDataWebviewPGEvent(
    val parsedPayload: LoadDataWebViewRequest
) : PGEvent() {

    companion object {
        /**
         * A JSONException passes to the caller.
         */
        @Throws(JSONException::class)
        fun parse(event: PGEvent): LoadDataWebviewPGEvent? {
            val request = LoadDataRequestPayload.parsePayload(event.payloadInfo)
            return if (request != null) LoadDataWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
