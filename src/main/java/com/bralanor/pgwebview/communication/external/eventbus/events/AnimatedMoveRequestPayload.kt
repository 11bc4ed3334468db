package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.AnimatedMoveWebViewRequest
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2
import org.json.JSONObject

class AnimatedMoveRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): AnimatedMoveWebViewRequest {
            // JSONObject throws JSONException unless strData is one JSON object; its re-serialized
            // text is then parsed.
            return i_2().fromJson(JSONObject(strData).toString(),object: a_2<AnimatedMoveWebViewRequest>() {}.type) as AnimatedMoveWebViewRequest
        }
    }
}
