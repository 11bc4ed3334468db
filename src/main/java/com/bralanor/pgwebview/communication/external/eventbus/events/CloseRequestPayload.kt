package com.bralanor.pgwebview.communication.external.eventbus.events

import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2
import org.json.JSONObject

class CloseRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): CloseWebViewRequest {
            // A null parse result makes this non-null cast throw.
            return i_2().fromJson(JSONObject(strData).toString(),object: a_2<CloseWebViewRequest>() {}.type) as CloseWebViewRequest
        }
    }
}
