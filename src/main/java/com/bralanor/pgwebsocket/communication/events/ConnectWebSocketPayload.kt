/*
 * Converts a JSON string into a CreateSocketRequest with Gson; ConnectWebSocketEvent.parse uses
 * it.
 */
package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgwebsocket.communication.events.parser.CreateSocketRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ConnectWebSocketPayload
{
    companion object
    {
        @JvmStatic
        fun parsePayload(strData: String): CreateSocketRequest?
        {
            // Gson returns null for empty input, which parse treats as no event; malformed JSON
            // throws instead.
            return Gson().fromJson(strData,
                object : TypeToken<CreateSocketRequest>() {}.getType()
            ) as CreateSocketRequest?
        }
    }
}
