/*
 * Passes native-side results and metadata to Unity through KrakenUnityBridge. checkSessionVars
 * waits two seconds on the main thread, then turns each set session flag into one callback event
 * and clears that flag. sendInfoToServers and sendOnLobbyLoadedEvent build EventInfo JSON with
 * Gson and call requestNative. The remaining helpers update shared state: the switch-in-progress
 * runtime var, the active flavor, and the user id given to the attribution module.
 */
package com.bralanor.dynamicrc.unitymodule.unity.utils

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.nae.NativeAttributionModule.Attribution.NativeAppAttribution
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

object RcGameUtility {
    private const val TAG = "RcGameUtility"

    /**
     * The 2000 ms delay is posted to the main looper, so this returns at once and the checks run
     * later. Each flag is tested on its own, so any mix of set flags yields one event per flag. A
     * single try covers all five blocks: if one throws, the later checks are skipped for this call
     * and the exception goes to Crashlytics.
     */
    fun checkSessionVars() {
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                if (NativeUtil.getUserSessionVarBoolean("isAddressFormFilledSuccess")) {
                    // The flag is removed before the event is sent, so even if sending throws, the
                    // event will not be sent again on a later call.
                    NativeUtil.removeUserSessionVar("isAddressFormFilledSuccess")
                    Logger.d(TAG, "onAddress Form filled Event Sent to Unity")
                    KrakenUnityBridge.onCallbackFromNative(
                        PGEvent(
                            EventInfo("onAddressFormFillCompleted"),
                            JSONObject().apply {
                                put("isSuccess", true)
                                put("result", "")
                            }.toString(),
                            EventInfo("na", "unity_native_callback")
                        )
                    )
                }

                if (NativeUtil.getUserSessionVarBoolean("isAddCashSuccess")) {
                    NativeUtil.removeUserSessionVar("isAddCashSuccess")
                    Logger.d(TAG, "IS_ADD_CASH_SUCCESS Event Sent to Unity")
                    KrakenUnityBridge.onCallbackFromNative(
                        PGEvent(
                            EventInfo("onAddCashSuccess"),
                            JSONObject().apply {
                                put("isSuccess", true)
                                put("result", "")
                            }.toString(),
                            EventInfo("na", "unity_native_callback")
                        )
                    )
                }

                if (NativeUtil.getUserSessionVarBoolean("IS_KYC_SUCCESS")) {
                    Logger.d(TAG, "onResume :: Sending onKycSuccess Event to Unity...")

                    // Unlike the blocks above, this block clears its flag only after sending, so a
                    // failure while sending leaves the flag set for a later call.
                    val eventInfo = EventInfo("onKYCSuccess", "unity_native_callback")
                    val callbackInfo = EventInfo("unity_native_callback", "unity_native_callback")
                    val eventData = JSONObject().apply {
                        put("isSuccess", true)
                        // The result field carries a nested object serialised as a string, so
                        // Unity receives the processedKycStatus object as text rather than as a
                        // JSON object.
                        put("result", JSONObject().apply {
                            put("processedKycStatus", PreferenceManager.getInstance().kycStatus)
                        }.toString())
                    }
                    val pgEvent = PGEvent(eventInfo, eventData.toString(), callbackInfo)
                    KrakenUnityBridge.onCallbackFromNative(pgEvent)

                    NativeUtil.removeUserSessionVar("IS_KYC_SUCCESS")
                }

                if (NativeUtil.getUserSessionVarBoolean("IS_PAN_SUCCESS")) {
                    Logger.d(TAG, "onResume :: Sending onPanSuccess Event to Unity...")

                    val eventInfo = EventInfo("onPanSuccess", "unity_native_callback")
                    val callbackInfo = EventInfo("unity_native_callback", "unity_native_callback")
                    val eventData = JSONObject().apply {
                        put("isSuccess", true)
                        put("result", JSONObject().apply {
                            put("processedPanStatus", PreferenceManager.getInstance().panStatus)
                        }.toString())
                    }
                    val pgEvent = PGEvent(eventInfo, eventData.toString(), callbackInfo)
                    KrakenUnityBridge.onCallbackFromNative(pgEvent)

                    // Cleared after sending, as in the KYC block.
                    NativeUtil.removeUserSessionVar("IS_PAN_SUCCESS")
                }

                if (NativeUtil.getUserSessionVarBoolean("UPDATE_LOBBY_BALANCE")) {
                    NativeUtil.removeUserSessionVar("UPDATE_LOBBY_BALANCE")
                    Logger.d(TAG, "UPDATE_LOBBY_BALANCE Event Sent to Unity")
                    KrakenUnityBridge.onCallbackFromNative(
                        PGEvent(
                            EventInfo("updateLobbyBalance"),
                            JSONObject().apply {
                                put("isSuccess", true)
                                put("result", "")
                            }.toString(),
                            EventInfo("na", "unity_native_callback")
                        )
                    )
                }
            } catch (e: Exception) {
                Logger.i("Exception", e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }, 2000L)
    }

    /**
     * Changes the given bundle in place, dropping every key whose value is null. A bundle with no
     * null values is left unchanged.
     */
    fun removeNullEntries(bundle: Bundle) {
        // Iterate over a copy so that removing keys does not disturb the iteration
        for (key in bundle.keySet().toList()) {
            if (bundle[key] == null) {
                bundle.remove(key)
            }
        }
    }

    /**
     * Sends the user id and registration details to Unity only when both the user id and
     * registration_id_2 are non-empty and at least one of user_gcm_credentials or
     * is_google_adv_id_changed is true. The adv-id flag defaults to true, so with no stored flag
     * that check passes. For example, user id 42 with a stored registration id,
     * user_gcm_credentials false and the adv flag unset gives true on the right side, and the
     * request is made. Neither flag is reset here.
     */
    @Throws(JSONException::class)
    fun sendInfoToServers() {
        val context = KrakenApplication.getApplicationContext()

        val loginId: String = PreferenceManager.getInstance().userId.toString()
        val registrationId2 = PreferenceManager.getInstance().getString(
            context,
            "UnityActivity",
            "registration_id_2",
            ""
        )?:""
        var googleAdvIdChange = PreferenceManager.getInstance().getBoolean(
            context,
            "UnityActivity",
            "is_google_adv_id_changed",
            true
        ) ?: true
        var userGcmCredentials = PreferenceManager.getInstance().getBoolean(
            context,
            "UnityActivity",
            "user_gcm_credentials",
            false
        )?: false

        if (loginId != "" && registrationId2 != "" && (userGcmCredentials || googleAdvIdChange)) {
            Logger.i(TAG, "in send reg to back end regid:: $registrationId2 loginID:: $loginId")
            val deviceModel: String = Build.MODEL
            Logger.i(TAG, deviceModel)
            val osVersion = Build.VERSION.RELEASE
            Logger.i(TAG, osVersion)
            if (registrationId2.isNotEmpty()) {
                // These two values are not part of the gating check, so empty values are still put
                // into the payload.
                val requestTypeId = PreferenceManager.getInstance().getString(
                    context,
                    "UnityActivity",
                    "rummy_circle_gcm_unique_id",
                    ""
                )
                val googleAdvId = PreferenceManager.getInstance().getString(
                    context,
                    "UnityActivity",
                    "google_adv_id",
                    ""
                )

                val getAppMetaDataEventInfo = EventInfo(
                    "sendInfoToServer", "unity_native_callback"
                )

                val additionalInfo = EventInfo("na", "na")
                val json = JSONObject()
                json.put("userId", loginId)
                json.put("registration_id_2", registrationId2)
                json.put("rummy_circle_gcm_unique_id", requestTypeId)
                json.put("google_adv_id", googleAdvId)

                KrakenUnityBridge.requestNative(
                    Gson().toJson(getAppMetaDataEventInfo),
                    json.toString(),
                    Gson().toJson(additionalInfo)
                )
            }
        }

    }

    /**
     * Tells Unity the lobby has loaded. The payload is an empty string and both additional-info
     * fields are na.
     */
    fun sendOnLobbyLoadedEvent() {
        val onLobbyLoadedEventModel = EventInfo(
            "onLobbyLoaded",
            "unity_native_callback"
        )

        val additionalInfo = EventInfo("na", "na")

        KrakenUnityBridge.requestNative(
            Gson().toJson(onLobbyLoadedEventModel),
            "",
            Gson().toJson(additionalInfo)
        )
    }

    /**
     * Writes the flag into the shared runtime vars rather than holding it in this object.
     */
    fun setIsSwitchInProgress(isSwitchInProgress: Boolean){
        KrakenApplication.updateRuntimeVar("isSwitchInProgress", isSwitchInProgress)
    }

    /**
     * Passes the stored user id, converted with toString, to the attribution module as the userId
     * param.
     */
    fun setUserDetailsInNAE() {
        NativeAppAttribution.getInstance(KrakenApplication.getApplicationContext())
            .setParam(
                "userId",
                PreferenceManager.getInstance().userId.toString()
            )
    }

    /**
     * The active flavor is set before the switch flag is cleared, so any reader that sees
     * isSwitchInProgress as false finds the new flavor already in place.
     */
    fun setupSwitchData() {
        Logger.e(TAG, "setupSwitchData :: Current Game IDentifier is :: " + NativeUtil.getCurrentGameIdentifier())
        NativeUtil.setActiveFlavorToRC()
        setIsSwitchInProgress(false)
    }
}
