package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.VisibilityWebViewRequest
import lo.i_2
import org.json.JSONException
import org.json.JSONObject
import ro.a_2

class VisibilityRequestPayload {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parsePayload(strData: String): VisibilityWebViewRequest? {
            // Throws JSONException when strData is not a JSON object, so malformed text fails
            // before the conversion below.
            val json = JSONObject(strData)
            return i_2().d(
                json.toString(),
                object : a_2<VisibilityWebViewRequest>() {}.type
            )
        }
    }
}
