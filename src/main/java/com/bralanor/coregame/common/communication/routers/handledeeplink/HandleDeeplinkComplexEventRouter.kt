/*
 * Opens DeepLinkActivity for a deeplink URL sent as a PGEvent and reports the outcome back.
 * handleDeeplink always returns a callback event whose payload is {"isSuccess":true} or
 * {"isSuccess":false}. That event is addressed to the incoming event's callbackData, or to an
 * empty EventInfo when there is none. route passes the result to the comm interface.
 */
package com.bralanor.coregame.common.communication.routers.handledeeplink

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class HandleDeeplinkComplexEventRouter : ComplexEventRouter {
    companion object {
        val supportedEvents = listOf(
                "handleDeeplink",
                "HANDLE_DEEPLINK"
        )
        const val DL_SOURCE = "dl_source_of_invocation"
        const val TAG = "HandleDL_Router"
    }

    private fun handleDeeplink(event: PGEvent): PGEvent {
        try {
            val payload = JSONObject(event.payloadInfo)
            Log.e(
                    TAG, "handleDeeplink :: "
                    + "Starting Deeplink Handling.... Paylaod is :: " + payload.toString()
            )
            val currentActivity = KrakenApplication.getCurrentActivity()
            // The intent carries the payload's "url" as its data and its "source" under DL_SOURCE;
            // missing fields become empty strings.
            val intent = Intent(currentActivity, DeepLinkActivity::class.java)
            intent.data = Uri.parse(payload.optString("url"))
            intent.action = Intent.ACTION_VIEW
            intent.putExtra(DL_SOURCE, payload.optString("source")) //Setting source
            // Success means only that startActivity was called on the current activity. With no
            // current activity, or if parsing or launching throws, the result is isSuccess false.
            if (currentActivity != null) {
                currentActivity.startActivity(intent)
            } else {
                return PGEvent(event.callbackData ?: EventInfo(), "{\"isSuccess\":false}")
            }
            //Sending success callback
            return PGEvent(event.callbackData ?: EventInfo(), "{\"isSuccess\":true}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return PGEvent(event.callbackData ?: EventInfo(), "{\"isSuccess\":false}")
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Log.d(TAG, "route")
        val eventName = pgEvent.eventData.name
        if (eventName == "handleDeeplink" || eventName == "HANDLE_DEEPLINK") {
            commInterface.onRouterResponse(handleDeeplink(pgEvent), false, true)
        }
    }
}
