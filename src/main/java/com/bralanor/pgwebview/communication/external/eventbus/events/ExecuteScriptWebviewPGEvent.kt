/*
 * Wraps a script-execution request: parse hands payloadInfo to ExecuteScriptRequestPayload and
 * wraps the result, or returns null when there is none.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.ExecuteScriptWebViewRequest
import org.json.JSONException

class ExecuteScriptWebviewPGEvent(
    val parsedPayload: ExecuteScriptWebViewRequest
) : PGEvent() {

    companion object {
        @Throws(JSONException::class)
        fun parse(event: PGEvent): ExecuteScriptWebviewPGEvent? {
            val request = ExecuteScriptRequestPayload.parsePayload(event.payloadInfo)
            // clone(event) is applied to the wrapper before it returns.
            return if (request != null) ExecuteScriptWebviewPGEvent(request).apply { clone(event) } else null
        }
    }
}
