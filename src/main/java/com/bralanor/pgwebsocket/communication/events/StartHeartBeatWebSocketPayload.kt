package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgwebsocket.communication.events.parser.SocketWithMessageRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StartHeartBeatWebSocketPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): SocketWithMessageRequest? {
            // The anonymous TypeToken keeps the generic type at runtime. The nullable cast
            // passes a null result through instead of throwing.
            return Gson().fromJson(strData, object : TypeToken<SocketWithMessageRequest>(){}.type) as SocketWithMessageRequest?
        }
    }
}
