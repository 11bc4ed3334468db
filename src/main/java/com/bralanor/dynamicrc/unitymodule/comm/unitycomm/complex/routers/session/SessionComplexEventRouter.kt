/*
 * Answers session-related requests that arrive as PGEvents. One event writes a user session
 * variable through NativeUtil and sends no reply. Three others read a value (the stored session
 * variables, the profile green-dot flag or the minimum withdrawal amount) and reply with it. Each
 * reply builds a small JSON string and passes it to the private extension
 * sendSessionSuccessResponse. That extension wraps it in an isSuccess/result envelope and hands it
 * back through the same commInterface. If a request has no callbackData, a placeholder EventInfo
 * made of the event name and "na" stands in, so a reply is still sent. Names not matched in the
 * when are silently ignored.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.session


import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject
import com.google.gson.Gson

class SessionComplexEventRouter : ComplexEventRouter {
    companion object {
        /**
         * Log tag shared by route and sendMinWithdrawAmtResponse.
         */
        const val TAG = "NavigationLogoutRouter"
        /**
         * Holds exactly the four names matched in route; nothing in this class reads it.
         */
        val supportedEvents: List<String> = listOf(
            "getMinWithdrawalAmount",
            "getUserSessionVarsJson",
            "isProfileGreenDotEnabled",
            "setUserSessionVar"
        )
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        // A new Gson serializes the whole event, payload included, into the debug log before
        // dispatch.
        Logger.d(TAG, "route:: ${Gson().toJson(pgEvent)}")
        when (pgEvent.eventData.name) {
            "setUserSessionVar" -> {
                // payloadInfo is parsed once per field. A malformed payload makes the JSONObject
                // constructor throw out of route. A missing "key" or "value" becomes "" through
                // optString and is still passed on.
                val key: String =
                    JSONObject(pgEvent.payloadInfo).optString("key")

                val value: String =
                    JSONObject(pgEvent.payloadInfo).optString("value")
                NativeUtil.setUserSessionVar(key, value)
            }

            "getUserSessionVarsJson" -> {
                // If the runtime var is absent, an empty map is used. A present value is cast to
                // HashMap without a check, so a value of another type throws ClassCastException.
                val userSessionVars =
                    if (KrakenApplication.runtimeVars["userSessionVars"] == null) {
                        HashMap<String, Any>()
                    } else {
                        KrakenApplication.runtimeVars["userSessionVars"] as HashMap<String, Any>
                    }
                // The map is sent as its toString text, not as JSON. For example, {theme=dark}
                // yields {"data":"{theme=dark}"}. run returns the JSONObject, because put returns
                // its receiver.
                val data =
                    JSONObject().run {
                        put(
                            "data",
                            userSessionVars.toString()
                        )
                    }
                commInterface.sendSessionSuccessResponse(
                    "getUserSessionVarsJson",
                    data.toString(),
                    pgEvent.callbackData
                        ?: EventInfo("getUserSessionVarsJson", "na")
                )
            }

            "isProfileGreenDotEnabled" -> {
                // The flag is put as a Boolean, so the reply is a JSON boolean, such as
                // {"isGreenProfileDotEnabled":true}.
                val isGreenProfileDotEnabled = NativeUtil.isProfileGreenDotEnabled()
                commInterface.sendSessionSuccessResponse(
                    "isProfileGreenDotEnabled",
                    JSONObject().run {
                        put(
                            "isGreenProfileDotEnabled",
                            isGreenProfileDotEnabled
                        )
                    }.toString(), pgEvent.callbackData ?: EventInfo(
                        pgEvent.eventData.name,
                        "na"
                    )
                )
            }

            "getMinWithdrawalAmount" -> {
                sendMinWithdrawAmtResponse(
                    pgEvent,
                    commInterface
                )
            }
        }
    }

    /**
     * Reads the stored user-session JSON to derive the minimum withdrawal amount, then replies
     * with it.
     */
    private fun sendMinWithdrawAmtResponse(
        pgEvent: PGEvent,
        commInterface: ComplexLayerCommInterface
    ) {
        // The call passes the preference name "sprefUserSessionData", the userId as text and an
        // empty default. The elvis also maps null to "", so getMinWithdrawalAmount always gets a
        // non-null String.
        val userDataJson = PreferenceManager.getInstance().getString(
            KrakenApplication.getApplicationContext(),
            "sprefUserSessionData",
            PreferenceManager.getInstance().userId.toString(),
            ""
        ) ?: ""
        val minAmount = NativeUtil.getMinWithdrawalAmount(userDataJson)
        Logger.d(TAG, "minAmount:; $minAmount")
        // The amount goes out as its toString text under "minWithdrawAmt", not as a JSON number.
        val data = JSONObject().run {
            put(
                "minWithdrawAmt",
                minAmount.toString()
            )
        }
        commInterface.sendSessionSuccessResponse(
            "getMinWithdrawalAmount",
            data.toString(),
            pgEvent.callbackData
                ?: EventInfo("getMinWithdrawalAmount", "na")
        )
    }

    /**
     * The result is nested as a string, not as an object. For example, {"data":"{}"} becomes
     * {"isSuccess":true,"result":"{\"data\":\"{}\"}"}, so the receiver must parse the result
     * again. isSuccess is always true here.
     */
    private fun ComplexLayerCommInterface.sendSessionSuccessResponse(
        eventName: String,
        result: String,
        callbackData: EventInfo
    ) {
        val payloadData = JSONObject().run {
            put("isSuccess", true)
            put("result", result)
        }
        // The response travels under the request's callback data and is tagged as a native-to-Unity callback
        onRouterResponse(
            PGEvent(
                callbackData,
                payloadData.toString(),
                EventInfo(type = "unity_native_callback")
            ),
            true, true
        )
    }

}
