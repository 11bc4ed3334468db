/*
 * Wraps the Truecaller SDK for one activity at a time: initializeTrueCaller stores the
 * FragmentActivity and builds the SDK scope with the shared callbacks. onActivityResult forwards
 * results to the SDK using that stored activity, and clear drops the activity and clears the SDK.
 * Each callback outcome (profile shared, failure or verification required) is packed as a
 * truecaller_profile message with a status and data. That message is then sent through
 * DynamicFeatureCommunicator.sendMessageToRN as a trueCallerData call.
 */
package com.bralanor.coregame.common.utility.truecaller

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import com.google.gson.Gson
import org.json.JSONObject

object TrueCallerUtility {

    private const val TAG = "TrueCallerUtility"
    /**
     * Set by initializeTrueCaller and reset by clear; while it is null, SDK init and
     * onActivityResult do nothing.
     */
    private var activityContext : FragmentActivity? = null

    /**
     * One callback object shared by every SDK scope built here.
     */
    private val trueCallerCallbacks : ITrueCallback = object : ITrueCallback {

        // Failure reply: status error with the SDK's error type as data. Gson serializes the
        // model, and it is nested as a string under message, so the receiver must parse twice.
        override fun onFailureProfileShared(trueError: TrueError) {
            Logger.d(TAG, "ITrueCallbacks :: TrueProfile Error :: ${Gson().toJson(trueError)}")
            val data = JSONObject().apply {
                put("status", "error")
                put("data", trueError.errorType)
            }
            val nativeToJSHandlerModel = NativeToJSHandlerModel()
            nativeToJSHandlerModel.key = "truecaller_profile"
            nativeToJSHandlerModel.payload = data.toString()
            DynamicFeatureCommunicator.sendMessageToRN(
                PGEvent(
                    EventInfo("na","na"),
                    JSONObject().apply {
                        put("methodName", "trueCallerData")
                        put("message", Gson().toJson(nativeToJSHandlerModel).toString())
                    }.toString(),
                    EventInfo("na","na"),
                )
            )
        }

        // Success reply carries the signed payload, the signature, its algorithm and the phone
        // number, renamed mobileNumber.
        override fun onSuccessProfileShared(trueProfile: TrueProfile) {
            Logger.d(TAG, "ITrueCallbacks :: TrueProfile success")
            val dataObject = JSONObject().apply {
                put("payload",trueProfile.payload)
                put("signature",trueProfile.signature)
                put("signatureAlgorithm",trueProfile.signatureAlgorithm)
                put("mobileNumber",trueProfile.phoneNumber)
            }
            val data = JSONObject().apply {
                put("status", "success")
                put("data", dataObject)
            }
            val nativeToJSHandlerModel = NativeToJSHandlerModel()
            nativeToJSHandlerModel.key = "truecaller_profile"
            nativeToJSHandlerModel.payload = data.toString()
            DynamicFeatureCommunicator.sendMessageToRN(
                PGEvent(
                    EventInfo("na","na"),
                    JSONObject().apply {
                        put("methodName", "trueCallerData")
                        put("message", Gson().toJson(nativeToJSHandlerModel).toString())
                    }.toString(),
                    EventInfo("na","na"),
                )
            )
        }

        // Reported in the same shape as a failure, with status error and the error type as data.
        override fun onVerificationRequired(trueError: TrueError) {
            Logger.d(TAG, "ITrueCallbacks :: TrueProfile Verification Required :: ${Gson().toJson(trueError)}")
            val data = JSONObject().apply {
                put("status", "error")
                put("data", trueError.errorType)
            }
            val nativeToJSHandlerModel = NativeToJSHandlerModel()
            nativeToJSHandlerModel.key = "truecaller_profile"
            nativeToJSHandlerModel.payload = data.toString()
            DynamicFeatureCommunicator.sendMessageToRN(
                PGEvent(
                    EventInfo("na","na"),
                    JSONObject().apply {
                        put("methodName", "trueCallerData")
                        put("message", Gson().toJson(nativeToJSHandlerModel).toString())
                    }.toString(),
                    EventInfo("na","na"),
                )
            )
        }
    }

    /**
     * Builds a scope on the stored activity with the fixed options below and hands it to
     * TruecallerSDK.init.
     */
    private fun initializeTrueCallerSdk() {
        activityContext?.let {
            val trueCallerBuilder = TruecallerSdkScope.Builder(it,trueCallerCallbacks).apply {
                consentMode(128)
                buttonShapeOptions(2048)
                loginTextPrefix(0)
                loginTextSuffix(0)
                ctaTextPrefix(0)
                buttonShapeOptions(1024)
                footerType(256)
                consentTitleOption(0)
                sdkOptions(16)
            }.build()
            TruecallerSDK.init(trueCallerBuilder)
        }
    }

    /**
     * Releases the activity so this process-wide object no longer holds a reference to it.
     */
    fun clear() {
        activityContext = null
        TruecallerSDK.clear()
    }

    fun getTrueCallerSdk(): TruecallerSDK {
        return TruecallerSDK.getInstance()
    }

    fun initializeTrueCaller(context: FragmentActivity) {
        activityContext = context
        initializeTrueCallerSdk()
    }

    /**
     * Reads the usability flag from the SDK singleton instance.
     */
    fun isUsable(): Boolean {
        return getTrueCallerSdk().isUsable
    }

    /**
     * Results that arrive before initializeTrueCaller or after clear are dropped, since no
     * activity is stored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityContext?.let {
            TruecallerSDK.getInstance()
                .onActivityResultObtained(it, requestCode, resultCode, data)
        }
    }
}
