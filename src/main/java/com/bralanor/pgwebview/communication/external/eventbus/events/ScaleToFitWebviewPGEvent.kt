/*
 * Wraps a scale-to-fit request: parse feeds payloadInfo to ScaleToFitRequestPayload and returns
 * null when no request comes back.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.ScaleToFitWebViewRequest
import org.json.JSONException

class ScaleToFitWebviewPGEvent(
    val parsedPayload: ScaleToFitWebViewRequest
) : PGEvent() {

    companion object {
        /**
         * A JSONException from parsing passes to the caller.
         */
        @Throws(JSONException::class)
        fun parse(event: PGEvent): ScaleToFitWebviewPGEvent? {
            val request = ScaleToFitRequestPayload.parsePayload(event.payloadInfo)
            return if (request != null) ScaleToFitWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
