package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.AnimatedScaleAndMoveWebViewRequest
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2
import org.json.JSONObject

class AnimatedScaleAndMoveRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): AnimatedScaleAndMoveWebViewRequest {
            // The JSONObject round trip rejects non-object input and hands on normalized text; a
            // null result makes the cast throw.
            return i_2().fromJson(JSONObject(strData).toString(),object: a_2<AnimatedScaleAndMoveWebViewRequest>() {}.type) as AnimatedScaleAndMoveWebViewRequest
        }
    }
}
