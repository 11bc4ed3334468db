package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.ExecuteScriptWebViewRequest
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2
import org.json.JSONObject

class ExecuteScriptRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): ExecuteScriptWebViewRequest {
            // Malformed JSON throws JSONException before parsing; a null result makes the non-null
            // cast throw.
            return i_2().fromJson(JSONObject(strData).toString(),object: a_2<ExecuteScriptWebViewRequest>() {}.type) as ExecuteScriptWebViewRequest
        }
    }
}
