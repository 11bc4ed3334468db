/*
 * Converts an incoming JSON string into an ExecuteScriptWebViewRequest; Java code can call it as
 * ExecuteScriptRequestPayload.parsePayload.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.ExecuteScriptWebViewRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class ExecuteScriptRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): ExecuteScriptWebViewRequest {
            // The round trip through JSONObject rejects text that is not an object, throwing
            // JSONException before Gson binds any fields.
            return Gson().fromJson(JSONObject(strData).toString(),object: TypeToken<ExecuteScriptWebViewRequest>() {}.type) as ExecuteScriptWebViewRequest
        }
    }
}
