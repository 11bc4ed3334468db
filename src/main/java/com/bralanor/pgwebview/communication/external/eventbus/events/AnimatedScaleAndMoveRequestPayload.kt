/*
 * Parses a JSON object string into an AnimatedScaleAndMoveWebViewRequest, and @JvmStatic exposes
 * parsePayload to Java callers as a plain static method.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.AnimatedScaleAndMoveWebViewRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class AnimatedScaleAndMoveRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): AnimatedScaleAndMoveWebViewRequest {
            // Gson receives the text as org.json re-serialized it, and malformed input throws
            // JSONException at this point.
            return Gson().fromJson(JSONObject(strData).toString(),object: TypeToken<AnimatedScaleAndMoveWebViewRequest>() {}.type) as AnimatedScaleAndMoveWebViewRequest
        }
    }
}
