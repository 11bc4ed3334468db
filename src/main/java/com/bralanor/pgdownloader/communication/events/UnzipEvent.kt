package com.bralanor.pgdownloader.communication.events

import android.util.Log
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2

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
                val unzipPayload = i_2().fromJson<UnzipPayload>(event.payloadInfo, object : a_2<UnzipPayload>() {}.type)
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
