package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.PositionWebViewRequest
import com.google.gson.Gson as i_2
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.reflect.TypeToken as a_2

class PositionRequestPayload {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parsePayload(strData: String): PositionWebViewRequest? {
            // Throws JSONException when strData is not a JSON object, so malformed text fails
            // before the conversion below.
            val json = JSONObject(strData)
            return i_2().fromJson(
                json.toString(),
                object : a_2<PositionWebViewRequest>() {}.type
            )
        }
    }
}
