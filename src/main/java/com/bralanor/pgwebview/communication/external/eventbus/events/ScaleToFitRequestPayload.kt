/*
 * Converts a JSON text into a ScaleToFitWebViewRequest in two passes: JSONObject rejects anything
 * that is not a JSON object with JSONException, and Gson binds the re-serialized object to the
 * model.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.ScaleToFitWebViewRequest
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.reflect.TypeToken

class ScaleToFitRequestPayload {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parsePayload(strData: String): ScaleToFitWebViewRequest? {
            val json = JSONObject(strData)
            return Gson().fromJson(
                json.toString(),
                object : TypeToken<ScaleToFitWebViewRequest>() {}.type
            )
        }
    }
}
