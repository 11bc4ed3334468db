/*
 * Answers two requests from the React Native layer, DECIDE_SWITCH and GET_DEVICE_ARCH, by building
 * a PGEvent whose payload is a JSON string with an isSuccess flag and a result, and passing it to
 * commInterface.onRouterResponse. DECIDE_SWITCH either returns a fixed success when the
 * isPokerCall runtime variable is true, or gathers start-up data from runtime variables,
 * preferences, string resources and flavor checks. That gathering reads the shared isRCToMECSwitch
 * and isRCtoMECLogout runtime flags and then clears them. Any exception while building a reply is
 * caught and becomes an isSuccess false payload.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.decideswitch

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.common.utility.timer.TimerUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class DecideSwitchComplexEventRouter : ComplexEventRouter {
    override fun route(
        commInterface: ComplexLayerCommInterface,
        pgEvent: PGEvent,
    ) {
        // Only these two names produce a response; any other name falls through the when and
        // nothing is sent back.
        when (pgEvent.eventData.name) {
            "DECIDE_SWITCH" -> {
                // Compared with == true, so a missing entry (null) or a non-Boolean value such as
                // the string "true" counts as not a poker call.
                val isPokerCall = KrakenApplication.getRuntimeVars()["isPokerCall"]
                if (isPokerCall == true) {
                    // Reuses the request's eventData, so the reply carries the same event
                    // identity; the result is the string "true", not a boolean.
                    val routerResponse =
                        PGEvent(
                            pgEvent.callbackData ?: EventInfo(),
                            "{\"isSuccess\":true, \"result\":\"true\"}",
                            pgEvent.eventData,
                        )
                    commInterface.onRouterResponse(routerResponse, true, true)
                } else {
                    commInterface.onRouterResponse(fetchResponseAndSendToRN(pgEvent), true, true)
                }
            }

            "GET_DEVICE_ARCH" -> {
                commInterface.onRouterResponse(fetchArchInfoSendToRn(pgEvent), true, true)
            }
        }
    }

    /**
     * Puts build bitness, device bitness, SDK level and model into a nested result object; here
     * result is a JSON object, while DECIDE_SWITCH sends it as a string. On any exception the
     * reply drops the caller's callbackData and uses an "na" pair instead.
     */
    private fun fetchArchInfoSendToRn(pgEvent: PGEvent): PGEvent {
        val jsonObject = JSONObject()

        try {
            val nativeUtil = NativeUtil
            jsonObject.put("is32BitBuild", nativeUtil.is32BitBuild())
            jsonObject.put("is64BitArchDevice", NativeUtil.is64BitDevice())
            jsonObject.put("osVersion", android.os.Build.VERSION.SDK_INT)
            jsonObject.put("deviceModel", android.os.Build.MODEL)

            val finalResponse = JSONObject()
            finalResponse.put("isSuccess", true)
            finalResponse.put("result", jsonObject)

            return PGEvent(
                pgEvent.callbackData ?: EventInfo("na", "na"),
                finalResponse.toString(),
                EventInfo("GET_DEVICE_ARCH", "GET_DEVICE_ARCH"),
            )
        } catch (e: Exception) {
            Logger.e(TAG, e.message.toString())
            e.printStackTrace()
            return PGEvent(
                EventInfo("na", "na"),
                JSONObject().put("isSuccess", false).toString(),
                EventInfo("GET_DEVICE_ARCH", "GET_DEVICE_ARCH"),
            )
        }
    }

    /**
     * Builds the DECIDE_SWITCH result in one of two shapes: the switch/logout shape with
     * serialized userParams and an empty baseUrl, or the normal shape with a baseUrl and optional
     * loginData. The whole result object is serialized before being put under "result", so the
     * receiver has to parse it twice.
     */
    private fun fetchResponseAndSendToRN(pgEvent: PGEvent): PGEvent {
        val resultObject = JSONObject()
        try {
            val currentUserId = PreferenceManager.getInstance().userId
            Logger.d(TAG, pgEvent.callbackData.toString())
            val sentryEnv =
                KrakenApplication.getApplicationContext()?.resources?.getString(R.string.server_setup)
            val sentryEnabled =
                KrakenApplication.getApplicationContext()?.resources?.getString(R.string.sentryEnabled)
            val sentryObjStr =
                JSONObject()
                    .put("sentryEnv", sentryEnv)
                    .put("sentryEnabled", sentryEnabled)
            // The current activity is cast to RNActivity; if it is null or another activity the
            // cast throws, and the catch below returns the failure payload.
            if (FlavorManager.isReveriePlaystoreFlavor()) {
                (KrakenApplication.getCurrentActivity() as RNActivity).checkGooglePlayAppUpdate()
            }
            // Either flag being true selects the switch shape; null or false for both selects the
            // normal shape.
            if (KrakenApplication.getRuntimeVars()["isRCToMECSwitch"] == true ||
                KrakenApplication.getRuntimeVars()["isRCtoMECLogout"] == true
            ) {
                val mobile = KrakenApplication.getRuntimeVars()["mobile"]
                val ssid = KrakenApplication.getRuntimeVars()["ssid"]
                val isCashPlayer = KrakenApplication.getRuntimeVars()["isCashPlayer"]
                // Stored as a JSON string, not a nested object; org.json removes a key whose value
                // is null, so a missing ssid, mobile or isCashPlayer runtime variable simply
                // leaves that key out.
                val userParams =
                    JSONObject()
                        .put("userId", currentUserId.toString())
                        .put("ssid", ssid)
                        .put("isCashPlayer", isCashPlayer)
                        .put("mobile", mobile)
                        .put("edsNotifierUrl", UrlUtility.edsNotifierUrl)
                if (FlavorManager.isAnyRCFlavor()) {
                    userParams.put("loginId", PreferenceManager.getInstance().loginId)
                }
                // The defaults apply only when a flag is null: for example isRCToMECSwitch null
                // with isRCtoMECLogout true writes isRCToMECSwitch true and isRCLogout true.
                resultObject.put(
                    "isRCToMECSwitch",
                    KrakenApplication.getRuntimeVars()["isRCToMECSwitch"] ?: true,
                )
                resultObject.put(
                    "isRCLogout",
                    KrakenApplication.getRuntimeVars()["isRCtoMECLogout"] ?: false,
                )
                resultObject.put("userAgent", NativeUtil.getReverieUserAgent())
                resultObject.put("userParams", userParams.toString())

                resultObject.put("baseUrl", "")
                resultObject.put("sentryObjStr", sentryObjStr.toString())
                resultObject.put("ftZKConfig", ZKUtil.zkConfig)
                resultObject.put("appStartTimestampInMs", TimerUtility.getTimeStamp())
            } else {
                Logger.d(TAG, "BASE_URL:: ${UrlUtility.mrcUrl}")
                resultObject.put("isRCToMECSwitch", false)
                resultObject.put("isRCLogout", false)
                resultObject.put("userAgent", NativeUtil.getReverieUserAgent())
                resultObject.put("userParams", "")
                // A setup_string runtime variable, when present, takes priority over mrcUrl.
                resultObject.put(
                    "baseUrl",
                    KrakenApplication.getRuntimeVars()["setup_string"] ?: UrlUtility.mrcUrl,
                )
                resultObject.put("sentryObjStr", sentryObjStr.toString())
                resultObject.put("appStartTimestampInMs", TimerUtility.getTimeStamp())
                // When getLoginData returns null, put removes the key, so loginData is absent from
                // the result; the log line below calls it again and reads the preferences a second
                // time.
                resultObject.put("loginData", getLoginData())
                Logger.d(TAG, "loginData:: ${getLoginData()}")
            }
            resultObject.put("deviceUniqueId", NativeUtil.getDeviceId1(KrakenApplication.getApplicationContext()))
            val finalResponse = JSONObject()
            finalResponse.put("isSuccess", true)
            finalResponse.put("result", resultObject.toString())
            // Both flags are cleared only after a successful build, so the next DECIDE_SWITCH
            // takes the normal shape; if an exception is thrown earlier, the flags keep their
            // values.
            KrakenApplication.getRuntimeVars()["isRCToMECSwitch"] = false
            KrakenApplication.getRuntimeVars()["isRCtoMECLogout"] = false
            // Addressed through the request's callbackData, or an "na" pair when it is null.
            return PGEvent(
                pgEvent.callbackData ?: EventInfo("na", "na"),
                finalResponse.toString(),
                EventInfo("DECIDE_SWITCH", "DECIDE_SWITCH"),
            )
        } catch (e: Exception) {
            Logger.e(TAG, e.message.toString())
            e.printStackTrace()
            return PGEvent(
                EventInfo("na", "na"),
                JSONObject().put("isSuccess", false).toString(),
                EventInfo("DECIDE_SWITCH", "DECIDE_SWITCH"),
            )
        }
    }

    /**
     * Returns a login payload only when the IS_SHARED_LOGIN_SUCCESS runtime flag is true, userName
     * and loginChallenge are non-blank and userId is positive; otherwise null. For example, userId
     * 0 with a valid name and challenge yields null. Every value is written as a string, including
     * userId and the constant flags.
     */
    private fun getLoginData(): JSONObject? {
        val isSharedLoginSuccess = RunTimeVarsUtility.getBooleanRunTimeVar("IS_SHARED_LOGIN_SUCCESS", false)
        if (isSharedLoginSuccess) {
            val userName = PreferenceManager.getInstance().userName
            val userId = PreferenceManager.getInstance().userId
            val loginChallenge = PreferenceManager.getInstance().loginChallenge
            if (!userName.isNullOrBlank() && loginChallenge.isNotBlank() && userId > 0) {
                return JSONObject()
                    .put("username", userName)
                    .put("userId", userId.toString())
                    .put(TOKEN_KEY, loginChallenge)
                    .put("spref_key_LoggedInOnce", "true")
                    .put(LOGIN_TYPE_KEY, LOGIN_TYPE_NORMAL_V2)
                    .put(IS_OTP_LOGIN_KEY, "true")
            }
        }

        return null
    }

    companion object {
        val supportedEvents =
            listOf(
                "DECIDE_SWITCH",
                "DECIDE_SWITCH_STORAGE_RESPONSE",
                "GET_DEVICE_ARCH",
            )
        const val TAG = "DecideSwitch_Router"
        const val IS_OTP_LOGIN_KEY = "isOTPLogin"
        const val TOKEN_KEY = "token"
        const val LOGIN_TYPE_KEY = "loginType"
        /**
         * Written under loginType by getLoginData.
         */
        const val LOGIN_TYPE_NORMAL_V2 = "4"
    }
}
