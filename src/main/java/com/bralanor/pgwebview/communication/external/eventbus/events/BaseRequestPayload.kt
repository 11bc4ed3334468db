package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.BaseWebViewRequest
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2
import org.json.JSONObject

class BaseRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): BaseWebViewRequest {
            // Input that is not a JSON object fails here with JSONException first.
            return i_2().fromJson(JSONObject(strData).toString(),object: a_2<BaseWebViewRequest>() {}.type) as BaseWebViewRequest
        }
    }
}
