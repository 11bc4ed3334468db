package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.LoadHtmlWebViewRequest
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2
import org.json.JSONObject

class LoadHtmlRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): LoadHtmlWebViewRequest {
            // The JSONObject step throws JSONException on anything that is not one JSON object.
            return i_2().fromJson(JSONObject(strData).toString(),object: a_2<LoadHtmlWebViewRequest>() {}.type) as LoadHtmlWebViewRequest
        }
    }
}
