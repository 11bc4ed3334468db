package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgwebsocket.communication.events.parser.CreateSocketRequest
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2

class ConnectWebSocketPayload
{
    companion object
    {
        // @JvmStatic lets Java call this as a static method; null means no request.
        @JvmStatic
        fun parsePayload(strData: String): CreateSocketRequest?
        {
            return i_2().fromJson(strData,
                object : a_2<CreateSocketRequest>() {}.getType()
            ) as CreateSocketRequest?
        }
    }
}
