/*
 * Builds a BaseWebViewRequest from a JSON string in two passes: org.json checks and rewrites the
 * text, then Gson binds the fields.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.BaseWebViewRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class BaseRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): BaseWebViewRequest {
            // Nothing is caught here, so any parse failure reaches the caller as an exception.
            return Gson().fromJson(JSONObject(strData).toString(),object: TypeToken<BaseWebViewRequest>() {}.type) as BaseWebViewRequest
        }
    }
}
