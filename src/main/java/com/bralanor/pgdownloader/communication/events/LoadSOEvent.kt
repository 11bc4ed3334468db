package com.bralanor.pgdownloader.communication.events

import android.util.Log
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LoadSOEvent(
    val loadSOPayload: LoadSOPayload
) : PGEvent() {
    companion object {
        const val TAG = "LoadSOEvent"

        /**
         * @param event: event of current Type - PGEvent
         * @return object of payload converted to required [LoadSOEvent] type, or null if parsing fails
         * */
        fun parse(event: PGEvent): LoadSOEvent? {
            // Any Exception from parsing or building the event is logged and turned into null, so
            // callers must handle a null result.
            return try {
                val loadSOPayload = Gson().fromJson<LoadSOPayload>(event.payloadInfo, object : TypeToken<LoadSOPayload>() {}.type)
                LoadSOEvent(loadSOPayload).apply {
                    // clone(event) runs on the new instance before it is returned.
                    clone(event)
                }
            } catch (e: Exception) {
                Log.d(TAG, "Parsing error: $e")
                e.printStackTrace()
                null
            }
        }
    }
}
