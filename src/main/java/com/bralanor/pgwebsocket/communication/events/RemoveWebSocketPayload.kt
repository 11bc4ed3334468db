package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgwebsocket.communication.events.parser.SocketWithoutMessageRequest
import com.google.gson.Gson as GsonSerializer
import com.google.gson.reflect.TypeToken as TypeReference

class RemoveWebSocketPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): SocketWithoutMessageRequest? {
            // The anonymous TypeReference keeps the generic type at runtime. The nullable cast
            // passes a null result through instead of throwing.
            return GsonSerializer().fromJson(strData, object : TypeReference<SocketWithoutMessageRequest>(){}.type) as SocketWithoutMessageRequest?
        }
    }
}
