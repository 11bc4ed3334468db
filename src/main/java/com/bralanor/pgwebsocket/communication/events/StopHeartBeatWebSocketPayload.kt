/*
 * Parses a JSON string into a SocketWithoutMessageRequest via Gson, using a companion method.
 */
package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgwebsocket.communication.events.parser.SocketWithoutMessageRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StopHeartBeatWebSocketPayload {
    companion object {
        @JvmStatic
        fun parsePayload(strData: String): SocketWithoutMessageRequest {
            return Gson().fromJson(strData, object: TypeToken<SocketWithoutMessageRequest>() {}.type)
        }
    }
}
