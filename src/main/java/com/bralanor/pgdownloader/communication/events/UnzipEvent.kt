package com.bralanor.pgdownloader.communication.events

import android.util.Log
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class UnzipEvent (
    val unzipPayload: UnzipPayload
) : PGEvent() {
    companion object {
        const val TAG = "UnzipEvent"

        /**
         * @param event: event of current Type - PGEvent
         * @return object of payload converted to required [UnzipEvent] type, or null if parsing fails
         * */
        fun parse(event: PGEvent): UnzipEvent? {
            // Any Exception from parsing or building the event is logged and null is returned, so
            // callers must check for null.
            return try {
                val unzipPayload = Gson().fromJson<UnzipPayload>(event.payloadInfo, object : TypeToken<UnzipPayload>() {}.type)
                UnzipEvent(unzipPayload).apply {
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
