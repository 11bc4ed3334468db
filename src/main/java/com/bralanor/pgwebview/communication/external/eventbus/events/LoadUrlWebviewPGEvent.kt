/*
 * Wraps a load-URL request: parse feeds payloadInfo to LoadUrlRequestPayload and returns null when
 * no request comes back.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.LoadUrlWebViewRequest
import org.json.JSONException

class LoadUrlWebviewPGEvent(
    val parsedPayload: LoadUrlWebViewRequest
) : PGEvent() {

    companion object {
        @Throws(JSONException::class)
        fun parse(event: PGEvent): LoadUrlWebviewPGEvent? {
            val request = LoadUrlRequestPayload.parsePayload(event.payloadInfo)
            // clone(event) is applied to the wrapper before return.
            return if (request != null) LoadUrlWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
