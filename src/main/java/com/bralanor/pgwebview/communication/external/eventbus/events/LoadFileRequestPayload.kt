/*
 * Produces a LoadFileWebViewRequest from a JSON string and builds a fresh Gson instance on every
 * call.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.LoadFileWebViewRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class LoadFileRequestPayload {
    companion object {
        @JvmStatic
        fun parsePayload(strData: String): LoadFileWebViewRequest {
            // org.json parses and re-serializes the text before Gson maps it onto the target type.
            return Gson().fromJson(JSONObject(strData).toString(),object: TypeToken<LoadFileWebViewRequest>() {}.type) as LoadFileWebViewRequest
        }
    }
}
