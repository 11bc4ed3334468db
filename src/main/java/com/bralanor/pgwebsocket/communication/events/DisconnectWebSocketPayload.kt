package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgwebsocket.communication.events.parser.SocketWithoutMessageRequest
import lo.i_2
import ro.a_2

class DisconnectWebSocketPayload
{
    companion object {
        @JvmStatic
        fun parsePayload(strData: String): SocketWithoutMessageRequest? {
            return i_2().d(
                strData,
                object : a_2<SocketWithoutMessageRequest>() {}.getType()
            ) as SocketWithoutMessageRequest?
        }
    }
}
