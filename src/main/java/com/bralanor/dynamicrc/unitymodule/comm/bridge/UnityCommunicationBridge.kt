/*
 * Relays requests from Unity to a native communication controller and sends the controller's
 * results back into Unity as JSON. Unity calls requestNative, which hands its strings to the
 * controller. The controller later reports back through onCallbackFromNative, which serializes the
 * event with Gson and delivers it to the Unity scene.
 */
package com.bralanor.dynamicrc.unitymodule.comm.bridge

import android.content.Context
import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.CommonConfig
import com.bralanor.coregame.common.communication.nativecomm.NativeCommunicationInterface
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.NativeUnityCommController
import com.bralanor.pgeventbus.event.PGEvent
import com.unity3d.player.UnityPlayer
import com.google.gson.Gson

open class UnityCommunicationBridge(val context: Context) : NativeCommunicationInterface.Bridge {

    /**
     * The controller is given this bridge, so the events it produces come back through
     * onCallbackFromNative.
     */
    private val communicationController: NativeCommunicationInterface.Controller =
        NativeUnityCommController(
            this,
            KrakenApplication.applicationContext,
            CommonConfig("https://www.google.com")
        )

    /**
     * Any exception from the Unity send is caught and logged here, so it never reaches the caller.
     */
    private fun sendMessageToUnity(interfaceName: String, methodName: String, message: String) {
        try {
            UnityPlayer.UnitySendMessage(interfaceName, methodName, message)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(
                "SendMessageToUnityProxy",
                "Exception handling : \nInterfaceName =  $interfaceName  : \nMethodName =  $methodName \n ${Unit}"
            )
        }
    }

    /**
     * The JSON goes to the method InitiateNativeCallback on the Unity GameObject named
     * NativeCommunicator.
     */
    override fun onCallbackFromNative(pgEvent: PGEvent) {
        Log.e("UNITY_BRIDGE",Gson().toJson(pgEvent))
        sendMessageToUnity(
            "NativeCommunicator",
            "InitiateNativeCallback",
            Gson().toJson(pgEvent)
        )
    }

    /**
     * The three strings from Unity are passed to the controller unchanged.
     */
    fun requestNative(eventInfo: String, payload: String, callbackInfo: String) {
        Log.e("UNITY_BRIDGE","requestNative :: Requested for native :: payload is :: $payload")
        communicationController.requestNative(eventInfo, payload, callbackInfo)
    }

    fun unregisterEventBus(){
        communicationController.unregisterEventBus()

    }

    companion object {
        private val TAG = "UNITY_BRIDGE"
    }
}
