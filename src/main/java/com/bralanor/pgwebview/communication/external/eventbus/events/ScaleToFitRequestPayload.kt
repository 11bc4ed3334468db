package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.ScaleToFitWebViewRequest
import lo.i_2
import org.json.JSONException
import org.json.JSONObject
import ro.a_2

class ScaleToFitRequestPayload {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parsePayload(strData: String): ScaleToFitWebViewRequest? {
            // Non-object or malformed JSON throws JSONException here, and the conversion below
            // never runs.
            val json = JSONObject(strData)
            return i_2().d(
                json.toString(),
                object : a_2<ScaleToFitWebViewRequest>() {}.type
            )
        }
    }
}
