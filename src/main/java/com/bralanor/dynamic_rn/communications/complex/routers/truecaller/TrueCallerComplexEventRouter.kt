/*
 * Handles three True Caller events, chosen by the exact event name, and ignores every other name.
 * Each branch does its work only when KrakenApplication.currentActivity is an RNActivity.
 * Otherwise it does nothing and sends no reply. Starting the login and initializing go straight to
 * TrueCallerSDK or TrueCallerUtility and send nothing back. The usability check is the only branch
 * that answers, through commInterface.onRouterResponse.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.truecaller

import android.app.Activity

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.truecaller.TrueCallerUtility
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.pgeventbus.event.PGEvent
import com.truecaller.android.sdk.TruecallerSDK

import org.json.JSONObject

/*
 * Handles True Caller Related Events
 * */
class TrueCallerComplexEventRouter : ComplexEventRouter {



    companion object{
        /**
         * These strings must match the branch labels in route exactly, since route compares the
         * event name by string equality.
         */
        val supportedEvents = listOf(
                "INITIALIZE_TRUE_CALLER_EVENT",
                "IS_TRUE_CALLER_USABLE_EVENT",
                "START_TRUE_CALLER_LOGIN"
        )
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "START_TRUE_CALLER_LOGIN" ->{
                // A null activity fails the `is RNActivity` check below, so the login does not
                // start when no activity is current.
                val activity: Activity? = KrakenApplication.currentActivity

                    if(activity is RNActivity){
                        val truecallerSDK: TruecallerSDK = TrueCallerUtility.getTrueCallerSdk()
                        // No reply is sent through commInterface for this event.
                        truecallerSDK.getUserProfile(activity)
                    }
            }
            "INITIALIZE_TRUE_CALLER_EVENT" ->{
                val activity: Activity? = KrakenApplication.currentActivity
                    if(activity is RNActivity){
                        // Initialization needs an RNActivity; with any other current activity, or
                        // none, this event is dropped silently.
                        TrueCallerUtility.initializeTrueCaller(activity)
                    }
            }
            "IS_TRUE_CALLER_USABLE_EVENT" ->{
                val activity: Activity? = KrakenApplication.currentActivity
                if(activity != null){
                    if(activity is RNActivity){
                        // This throws a NullPointerException if the event arrives without callback
                        // data.
                        val callBackData = pgEvent.callbackData!!
                        val jsonData =  JSONObject()
                        jsonData.put("isSuccess",true)
                        val resultObject = JSONObject()
                        resultObject.put("isTrueCallerUsable",TrueCallerUtility.isUsable())
                        // The result is stored as a JSON string, not a nested object, for example
                        // {"isSuccess":true,"result":"{\"isTrueCallerUsable\":false}"}. isSuccess
                        // is always true here.
                        jsonData.put("result",resultObject.toString())
                        // The reply carries the caller's callbackData as its first argument and
                        // the original eventData, so the response can be matched to the request.
                        commInterface.onRouterResponse(PGEvent(
                                callBackData,
                                jsonData.toString(),
                                pgEvent.eventData
                        ),true)

                    }
                }

            }
        }
    }

}
