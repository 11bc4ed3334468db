/*
 * Implements the native bridge interface so native callbacks reach Unity. A received PGEvent is
 * logged as JSON and handed to sendMessageToUnity. requestNative logs only the payload it
 * receives.
 */
package com.bralanor.coregame.unitymodule

import android.content.Context
import android.util.Log
import com.bralanor.coregame.common.communication.nativecomm.NativeCommunicationInterface
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson

open class UnityCommunicationBridge(val context: Context) : NativeCommunicationInterface.Bridge {

    override fun onCallbackFromNative(pgEvent: PGEvent) {
        Log.e(TAG, Gson().toJson(pgEvent))
        // The event is serialized once for logging and again here, addressed to the
        // NativeCommunicator object's InitiateNativeCallback method.
        sendMessageToUnity("NativeCommunicator", "InitiateNativeCallback", Gson().toJson(pgEvent))
    }

    fun requestNative(eventInfo: String, payload: String, callbackInfo: String) {
        Log.e(TAG, "requestNative :: Requested for native :: payload is :: $payload")
    }

    fun unregisterEventBus() {
    }

    private fun sendMessageToUnity(gameObjectName: String, methodName: String, messageJson: String) {
    }

    companion object {
        private val TAG = "UNITY_BRIDGE"
    }
}
