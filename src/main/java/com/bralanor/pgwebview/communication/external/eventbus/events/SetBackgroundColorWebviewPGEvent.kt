/*
 * Wraps a bus event whose payload string describes a background change in a typed event. parse
 * reads the payloadInfo of an incoming PGEvent and decodes it through the nested payload parser
 * into a BaseSetResourceRequest. It then builds the new event and runs clone on it with the source
 * event before returning it.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.reflect.TypeToken

class SetBackgroundColorWebviewPGEvent(
    val parsedPayload: BaseSetResourceRequest
) : PGEvent() {

    data class BaseSetResourceRequest(
        val id: String,
        val action: String,
        val resId: Int
    )

    class BaseSetResourceRequestPayload {
        companion object {
            @JvmStatic
            @Throws(JSONException::class)
            fun parsePayload(strData: String): BaseSetResourceRequest? {
                val json = JSONObject(strData)
                return Gson().fromJson(
                    json.toString(),
                    object : TypeToken<BaseSetResourceRequest>() {}.type
                )
            }
        }
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(event: PGEvent): SetBackgroundColorWebviewPGEvent? {
            // Malformed or non-object payloadInfo raises JSONException here, and the exception
            // propagates out of parse.
            val bgRequest = BaseSetResourceRequestPayload.parsePayload(event.payloadInfo)
            return if (bgRequest != null) {
                SetBackgroundColorWebviewPGEvent(bgRequest).apply { clone(event) }
            } else {
                null
            }
        }
    }
}
