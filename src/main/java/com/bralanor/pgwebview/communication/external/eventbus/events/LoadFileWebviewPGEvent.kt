/*
 * Wraps a load-file request: parse reads payloadInfo with LoadFileRequestPayload and returns null
 * when no request results.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.LoadFileWebViewRequest
import org.json.JSONException

class LoadFileWebviewPGEvent(
    val parsedPayload: LoadFileWebViewRequest
) : PGEvent() {

    companion object {
        @Throws(JSONException::class)
        fun parse(event: PGEvent): LoadFileWebviewPGEvent? {
            val request = LoadFileRequestPayload.parsePayload(event.payloadInfo)
            // clone(event) runs on the new wrapper before it is returned.
            return if (request != null) LoadFileWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
