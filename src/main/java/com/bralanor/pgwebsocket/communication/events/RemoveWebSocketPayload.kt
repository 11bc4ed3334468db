package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgwebsocket.communication.events.parser.SocketWithoutMessageRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class RemoveWebSocketPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): SocketWithoutMessageRequest? {
            // The anonymous TypeToken keeps the generic type at runtime. The nullable cast
            // passes a null result through instead of throwing.
            return Gson().fromJson(strData, object : TypeToken<SocketWithoutMessageRequest>(){}.type) as SocketWithoutMessageRequest?
        }
    }
}
