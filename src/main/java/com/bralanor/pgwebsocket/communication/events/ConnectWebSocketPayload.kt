package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgwebsocket.communication.events.parser.CreateSocketRequest
import lo.i_2
import ro.a_2

class ConnectWebSocketPayload
{
    companion object
    {
        // @JvmStatic lets Java call this as a static method; null means no request.
        @JvmStatic
        fun parsePayload(strData: String): CreateSocketRequest?
        {
            return i_2().d(strData,
                object : a_2<CreateSocketRequest>() {}.getType()
            ) as CreateSocketRequest?
        }
    }
}
