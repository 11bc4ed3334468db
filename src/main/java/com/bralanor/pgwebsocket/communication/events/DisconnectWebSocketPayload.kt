package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgwebsocket.communication.events.parser.SocketWithoutMessageRequest
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2

class DisconnectWebSocketPayload
{
    companion object {
        @JvmStatic
        fun parsePayload(strData: String): SocketWithoutMessageRequest? {
            return i_2().fromJson(
                strData,
                object : a_2<SocketWithoutMessageRequest>() {}.getType()
            ) as SocketWithoutMessageRequest?
        }
    }
}
