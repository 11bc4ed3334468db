package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.AnimatedScaleWebViewRequest
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2
import org.json.JSONObject

class AnimatedScaleRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): AnimatedScaleWebViewRequest {
            // JSONObject throws JSONException on malformed input, so the later parse only sees a
            // valid JSON object.
            return i_2().fromJson(JSONObject(strData).toString(),object: a_2<AnimatedScaleWebViewRequest>() {}.type) as AnimatedScaleWebViewRequest
        }
    }
}
