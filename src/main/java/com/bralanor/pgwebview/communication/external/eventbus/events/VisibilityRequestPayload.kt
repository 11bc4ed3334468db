/*
 * Decodes a JSON string into a VisibilityWebViewRequest; the JSONObject step throws JSONException
 * for malformed text or a non-object value, and Gson then maps the re-serialized object onto the
 * model.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.VisibilityWebViewRequest
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.reflect.TypeToken

class VisibilityRequestPayload {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parsePayload(strData: String): VisibilityWebViewRequest? {
            val json = JSONObject(strData)
            return Gson().fromJson(
                json.toString(),
                object : TypeToken<VisibilityWebViewRequest>() {}.type
            )
        }
    }
}
