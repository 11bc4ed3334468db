/*
 * Decodes request text into an AnimatedScaleWebViewRequest through a single static helper that
 * both Kotlin and Java code can call.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.AnimatedScaleWebViewRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class AnimatedScaleRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): AnimatedScaleWebViewRequest {
            // The TypeToken tells Gson the target type, and JSONObject throws before Gson runs if
            // the text is not an object.
            return Gson().fromJson(JSONObject(strData).toString(),object: TypeToken<AnimatedScaleWebViewRequest>() {}.type) as AnimatedScaleWebViewRequest
        }
    }
}
