/*
 * Deserializes JSON text into a LoadDataWebViewRequest; the companion's static method is the only
 * entry point and keeps no state.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.LoadDataWebViewRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class LoadDataRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): LoadDataWebViewRequest {
            // JSONObject parsing runs first, so invalid input fails with a JSONException.
            return Gson().fromJson(JSONObject(strData).toString(),object: TypeToken<LoadDataWebViewRequest>() {}.type) as LoadDataWebViewRequest
        }
    }
}
