package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.ScaleToFitWebViewRequest
import com.google.gson.Gson as i_2
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.reflect.TypeToken as a_2

class ScaleToFitRequestPayload {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parsePayload(strData: String): ScaleToFitWebViewRequest? {
            // Non-object or malformed JSON throws JSONException here, and the conversion below
            // never runs.
            val json = JSONObject(strData)
            return i_2().fromJson(
                json.toString(),
                object : a_2<ScaleToFitWebViewRequest>() {}.type
            )
        }
    }
}
