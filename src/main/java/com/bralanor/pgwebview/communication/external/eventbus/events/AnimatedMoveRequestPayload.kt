/*
 * Turns a JSON text into an AnimatedMoveWebViewRequest through one static parsePayload call, which
 * Java can call without going through Companion.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.AnimatedMoveWebViewRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class AnimatedMoveRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): AnimatedMoveWebViewRequest {
            // org.json validates the text first, so input that is not a JSON object fails before
            // Gson runs.
            return Gson().fromJson(JSONObject(strData).toString(),object: TypeToken<AnimatedMoveWebViewRequest>() {}.type) as AnimatedMoveWebViewRequest
        }
    }
}
