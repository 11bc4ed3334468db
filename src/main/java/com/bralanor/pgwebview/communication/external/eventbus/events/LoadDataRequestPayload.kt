package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.LoadDataWebViewRequest
import lo.i_2
import ro.a_2
import org.json.JSONObject

class LoadDataRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): LoadDataWebViewRequest {
            // The JSONObject step throws JSONException on anything that is not one JSON object.
            return i_2().d(JSONObject(strData).toString(),object: a_2<LoadDataWebViewRequest>() {}.type) as LoadDataWebViewRequest
        }
    }
}
