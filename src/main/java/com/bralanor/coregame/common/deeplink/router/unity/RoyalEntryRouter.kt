/*
 * Forwards a royal-entry deep link to Unity as a LaunchRoyalEntry event when online, carrying the
 * URI and the base router's dlSource. With no connection it falls back to the base router's
 * disconnected handling.
 */
package com.bralanor.coregame.common.deeplink.router.unity

import android.content.Context
import android.net.Uri
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.pgeventbus.event.EventInfo
import org.json.JSONObject
import java.lang.ref.WeakReference

class RoyalEntryRouter : Router() {


    override fun route(uri: Uri?, applicationContext: WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        if (ConnectionStatusReceiver.isConnected()) {
            // dataObject holds the link details, and it is later embedded as a string rather than
            // as a nested object.
            val dataObject = JSONObject()


            dataObject.put("ROYAL_ENTRY_ROUTER_URI", uri.toString())
            dataObject.put("DL_SOURCE", dlSource)

            val eventInfo = EventInfo("LaunchRoyalEntry")
            val dataMap = JSONObject()
            dataMap.put("isSuccess", true)
            // result holds the serialized dataObject, so the receiver gets JSON text inside JSON
            // and must parse result a second time. isSuccess is always true on this path.
            dataMap.put("result", dataObject.toString())
            val correctedData = dataMap.toString()

            // RouterUtility wraps the event and the payload string into the message that
            // DynamicFeatureCommunicator delivers to Unity.
            val message = RouterUtility.getSendMsgToUnityEvent(eventInfo, correctedData)
            DynamicFeatureCommunicator.sendMessageToUnity(message)
        } else {
            handleInternetDisconnected(applicationContext)
        }
    }

    companion object {
        const val TAG = "RoyalEntryRouter"
    }
}
