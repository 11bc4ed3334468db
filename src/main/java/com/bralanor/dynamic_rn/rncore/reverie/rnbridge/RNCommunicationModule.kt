/*
 * Bridges native code and the React Native JS layer in both directions. JS calls requestNative,
 * which forwards the raw strings to a NativeRNCommController, and results come back through
 * onCallbackFromNative, which emits them to JS as a BridgeBroadCast event. Construction stores the
 * context and controller in companion fields, so sendInfoToRNLayer can emit to JS from anywhere
 * without holding a module instance. Emit failures and malformed JSON messages are recorded to
 * Crashlytics instead of being thrown.
 */
package com.bralanor.dynamic_rn.rncore.reverie.rnbridge

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.CommonConfig
import com.bralanor.coregame.common.communication.nativecomm.NativeCommunicationInterface
import com.bralanor.coregame.common.model.enums.Screen
import com.bralanor.coregame.common.model.enums.ScreenType
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.json.JSONObject

class RNCommunicationModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), Screen, NativeCommunicationInterface.Bridge {

    private val gson = Gson()

    override fun getScreenType(): ScreenType = ScreenType.MEC_LOBBY

    /**
     * Each new module overwrites the shared context and controller, so the most recently created
     * instance serves all static calls.
     */
    init {
        Logger.d(TAG, "init")
        mReactContext = reactContext
        communicationController = NativeRNCommController(this, KrakenApplication.getApplicationContext(), CommonConfig("https://www.google.com"))
    }

    companion object {
        val TAG = "RNCommunicationModule"

        /**
         * Null until the first module is built, and while it is null the safe calls in
         * sendInfoToRNLayer skip the emit without error.
         */
        private var mReactContext: ReactApplicationContext? = null
        var communicationController: NativeCommunicationInterface.Controller? = null

        fun sendInfoToRNLayer(methodName: String, message: String) {
            Logger.d(TAG, "methodName:: $methodName , message:: $message")
            try {
                mReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(methodName, message)

                // Parses the message so that malformed JSON is reported below
                JSONObject(message)
            } catch (e: Exception) {
                // Only e.cause is kept as the cause, so the original stack trace is copied onto
                // the wrapper to keep the failing frame visible.
                val peBridge = Exception("Exception Message: " + e.message + ", Message Param: " + message, e.cause)
                peBridge.stackTrace = e.stackTrace
                FirebaseCrashlytics.getInstance().recordException(peBridge)
            }

        }
    }

    private fun sendInformationToReactLayer(json: String, methodName: String) {
        try {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(methodName, json)
            // Parses the message so that malformed JSON is reported below
            JSONObject(json)

        } catch (e: Exception) {
            val peBridge = Exception("Exception Message: " + e.message + ", Message Param: " + json, e.cause)
            peBridge.stackTrace = e.stackTrace
            FirebaseCrashlytics.getInstance().recordException(peBridge)
        }

    }

    override fun onCallbackFromNative(pgEvent: PGEvent) {
        Logger.e(TAG, "---------------------- Sending Data to RN ------------------------")
        // The whole PGEvent, including eventData and callbackData, is serialized into one JSON
        // string sent under the fixed event name BridgeBroadCast.
        val json = gson.toJson(pgEvent)
        Logger.e(TAG, json)
        sendInformationToReactLayer(json, "BridgeBroadCast")
        val logMessage = "onCallbackFromNative: eventInfo: ${pgEvent.eventData}, callbackInfo: ${pgEvent.callbackData}"
        FirebaseCrashlytics.getInstance().log(logMessage)
    }

    /**
     * Exposed to JS as an asynchronous call with no return value, and all three arguments arrive
     * as raw strings that are passed on unparsed.
     */
    @ReactMethod
    fun requestNative(eventInfo: String, payload: String, callbackInfo: String) {
        Logger.e(TAG, "----------Integration RN START------------")
        val eventInfoJson = runCatching { JSONObject(eventInfo) }.getOrNull()
        Logger.e(TAG, "$eventInfo $payload $callbackInfo")
        if (communicationController != null)
            communicationController?.requestNative(eventInfo, payload, callbackInfo)
        val logMessage = "requestNative: eventInfo: $eventInfo, callbackInfo: $callbackInfo"
        FirebaseCrashlytics.getInstance().log(logMessage)
    }

    /**
     * JS looks the module up in NativeModules by this exact name.
     */
    override fun getName(): String {
        return "RNCommunicationModule"
    }
}
