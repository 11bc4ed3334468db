/*
 * Reads a close request from JSON text and produces the CloseWebViewRequest declared in this
 * package.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class CloseRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): CloseWebViewRequest {
            // A malformed string, or one that is not a JSON object, makes JSONObject throw before
            // Gson runs.
            return Gson().fromJson(JSONObject(strData).toString(),object: TypeToken<CloseWebViewRequest>() {}.type) as CloseWebViewRequest
        }
    }
}
