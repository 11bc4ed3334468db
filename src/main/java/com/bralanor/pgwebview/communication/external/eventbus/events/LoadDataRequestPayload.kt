package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.LoadDataWebViewRequest
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2
import org.json.JSONObject

class LoadDataRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): LoadDataWebViewRequest {
            // The JSONObject step throws JSONException on anything that is not one JSON object.
            return i_2().fromJson(JSONObject(strData).toString(),object: a_2<LoadDataWebViewRequest>() {}.type) as LoadDataWebViewRequest
        }
    }
}
