/*
 * Turns a generic PGEvent into a DownloadEvent by reading its payloadInfo JSON as a
 * DownloadRequest and wrapping it; parse returns null rather than throwing on failure.
 */
package com.bralanor.pgdownloader.communication.events

import android.util.Log
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DownloadEvent(val downloadRequest: DownloadRequest) : PGEvent(){

    companion object {
        const val TAG = "DownloadEvent"

        fun parse(event: PGEvent): DownloadEvent? {
            return try {
                // Deserializes the event payload through a type token for DownloadRequest
                val downloadRequest: DownloadRequest =
                    Gson().fromJson(
                        event.payloadInfo,
                        object : TypeToken<DownloadRequest>() {}.type
                    )
                val downloadEvent = DownloadEvent(downloadRequest)
                // The constructor only receives the request, so the rest of the event's state is
                // taken from the source event here.
                downloadEvent.clone(event)
                downloadEvent
            } catch (e: Exception) {
                Log.d(TAG, "Parsing error: $e")
                e.printStackTrace()
                null
            }
        }
    }
}
