/*
 * Reacts to RN_LOADED by recording that the React Native layer has launched and then painting the
 * current activity's window background white. Every routed event name is logged, other names are
 * ignored, and no response is sent through commInterface.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.rncallback

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.PGEvent
import androidx.core.content.ContextCompat

class RNCallbackComplexEventRouter : ComplexEventRouter {
    
    companion object {
        val supportedEvents = listOf(
                "RN_LOADED"
        )
        const val TAG = "RNCallbackEventRouter"
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        val event = pgEvent.eventData.name
        Logger.d(TAG, "route:: $event")

        when (event) {
            "RN_LOADED" -> {
                onRNLoaded()
            }
        }

    }

    private fun onRNLoaded() {
        Logger.d(TAG, "onRNLoaded")

        //set the launch status as launched
        NativeUtil.setRNLaunchStatus(true)

        //set the window background to white
        try {
            // With no current activity the repaint is skipped; runOnUiThread is used because views
            // may only be changed on the main thread.
            KrakenApplication.getCurrentActivity()?.let {
                it.runOnUiThread {
                    it.window.decorView.setBackgroundColor(ContextCompat.getColor(it, R.color.white))
                }
            }
        } catch (e: Exception) {
            // Only catches failures while posting; an exception inside the posted block is thrown
            // later on the UI thread, outside this try.
            e.printStackTrace()
        }


    }
}
