/*
 * Routes native-config requests, arriving as PGEvent objects from the complex layer, to handlers
 * and builds JSON replies for them. route dispatches by event name: most branches are
 * fire-and-forget (attribution events, chatbot launches, a disconnect toast), and only
 * isWhatsappInstalled answers through commInterface.onRouterResponse. The public getters return a
 * new PGEvent whose payload is a JSON string with isSuccess and result, and they reuse the
 * caller's callbackData when it is present. Runtime data is read from and written to
 * KrakenApplication.runtimeVars, which is shared app-wide. The companion holds one "nae"
 * attribution controller that every instance shares.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.config

import android.os.Bundle
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.routers.runtimedata.RuntimeDataPayload
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.attributions.controller.AppsFlyerUtilityController
import com.bralanor.coregame.common.utility.attributions.controller.AttributionController
import com.bralanor.coregame.common.utility.attributions.factory.AttributionProviderFactory
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.coregame.unitymodule.comm.bridge.GameIdentifierBridge
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.reflect.TypeToken

class NativeConfigComplexEventRouter : ComplexEventRouter {


    /**
     * Handles exactly the eight names listed in supportedEvents. Any other name matches no branch,
     * so the event is dropped without a reply.
     */
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "sendNAEEventForAppSwitch" -> sendNAEEventForAppSwitch(pgEvent)
            "isWhatsappInstalled" -> commInterface.onRouterResponse(isWhatsappInstalled(pgEvent), true, true)
            "launchChatbotWebview" -> launchChatBotWebview(pgEvent.payloadInfo)
            "launchWhatsappChatBot" -> launchWhatsappChatBot(pgEvent.payloadInfo)
            "FIRE_FIREBASE_LOG" -> NativeUtil.fireFirebaseLog(pgEvent.payloadInfo)
            "FIRE_APPSFLYER_EVENTS" -> NativeUtil.fireAppsflyerEvents(pgEvent.payloadInfo)
            "showDisconMessage" -> NativeUtil.showDisconnectToast(KrakenApplication.currentActivity)
            "FIRE_FIREBASE_EVENTS" -> NativeUtil.fireFirebaseEvents(pgEvent.payloadInfo)
        }
    }

    /**
     * JSONObject.put with a null value removes the key instead of storing null. For example,
     * createResponsePayload(true, "{}") yields {"isSuccess":true,"result":"{}"} with no errorCode
     * or errorMsg keys. The result is stored as a string, so a JSON result reaches the caller
     * escaped, not nested.
     */
    private fun createResponsePayload(isSuccess: Boolean, result: String? = null, errorCode: String? = null, errorMessage: String? = null): String {
        return JSONObject().apply {
            put("isSuccess", isSuccess)
            put("result",result)
            put("errorCode",errorCode)
            put("errorMsg",errorMessage)
        }.toString()
    }

    /**
     * Wraps an already-built payload in a PGEvent addressed to the caller's callbackData, falling
     * back to EventInfo("na","na"), and pushes it out through onRouterResponse.
     */
    private fun generateSuccessResponse(commInterface: ComplexLayerCommInterface, event: PGEvent, payload: String) {
        commInterface.onRouterResponse(
            PGEvent(event.callbackData ?: EventInfo("na", "na"), payload, event.eventData),
            true,
            true
        )
    }


    @Suppress("unchecked_cast")
    private fun sendNAEEventForAppSwitch(event: PGEvent) {
        // Declared without a value and assigned exactly once, inside the non-blank branch.
        val appsFlyerData : HashMap<String, Any>
        try {
            Logger.d(TAG, "sendNAEEventForAppSwitch:: payload:: " + event.payloadInfo)
            val json = JSONObject(event.payloadInfo)
            // optString returns an empty string when switchData is missing, so the blank check
            // skips all tracking in that case.
            val appSwitchData = json.optString("switchData")

            // to track by appsflyer
            if (!appSwitchData.isBlank()) {
                // Gson maps every JSON number in an untyped map to Double, so {"from":1,"to":2}
                // arrives as from=1.0 and to=2.0.
                appsFlyerData = Gson().fromJson(
                    appSwitchData,
                    object : TypeToken<HashMap<String, Any>?>() {}.type
                ) as HashMap<String, Any>
                // Parses the same text a second time into a typed Bundle for the NAE event,
                // independent of the Gson map.
                val naeData = getBundleFromJson(appSwitchData)
                Logger.d(TAG, "naeData = " + naeData.get("from") + " appsFlyerData[to] = " + appsFlyerData["to"])
                // The connection type is stored as a persistent parameter before switchapp is
                // sent.
                naeController.setPersistantParam("connection_type", RouterUtility.getNetworkType(KrakenApplication.applicationContext))
                naeController.sendEventWithBundle("switchapp", naeData)

                //to send appsFlyer event for appSwitch
                if (appsFlyerData.containsKey("from")) {
                    // The Double values are converted to Int so that the comparisons with 1 and 2
                    // below can match, because a boxed 2.0 is not equal to Int 2. Trace: to=2.0
                    // becomes 2 and selects af_switchapp. A non-numeric value throws
                    // ClassCastException, which is handled by the catch below.
                    appsFlyerData["from"] = (appsFlyerData["from"] as Double).toInt()
                }
                if (appsFlyerData.containsKey("to")) {
                    appsFlyerData["to"] = (appsFlyerData["to"] as Double).toInt()
                }
                // A to value other than 1 or 2, or a missing one, sends no AppsFlyer event, but
                // the NAE switchapp event has already gone out.
                if (appsFlyerData["to"] == 1) {
                    // apps flyer event for switching to FT apps
                    Logger.d(TAG, "sending ATTRIBUTION_EVENT_MEC_AF_SWITCHAPP")
                    AppsFlyerUtilityController.sendEvent("af_ft_switchapp", appsFlyerData)
                } else if (appsFlyerData["to"] == 2) {
                    //apps flyer event for switching to RC apps
                    Logger.d(TAG, "sending ATTRIBUTION_EVENT_RC_AF_SWITCHAPP")
                    AppsFlyerUtilityController.sendEvent("af_switchapp", appsFlyerData)
                }
            }
        } catch (e: Exception) {
            // Catches malformed JSON, Gson errors and cast failures. Each is logged and recorded
            // to Crashlytics, and nothing is returned to the caller.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Logger.e(TAG, "sendNAEEventForAppSwitch:: " + e.message)
        }
    }

    /**
     * Missing keys fall back to the opt defaults: 0 for the ints and the long, false for the
     * booleans, and an empty string for userId and channelId.
     */
    @Throws(JSONException::class)
    private fun getBundleFromJson(appSwitchData: String): Bundle {
        val recieveBundle = Bundle()
        val obj = JSONObject(appSwitchData)
        recieveBundle.putInt("from", obj.optInt("from"))
        recieveBundle.putInt("to", obj.optInt("to"))
        recieveBundle.putBoolean("firstTimeSwitch", obj.optBoolean("firstTimeSwitch"))
        recieveBundle.putLong("appSwitchTime", obj.optLong("appSwitchTime"))
        recieveBundle.putBoolean("firstTimeSwitchToFT", obj.optBoolean("firstTimeSwitchToFT"))
        recieveBundle.putString("userId", obj.optString("userId"))
        recieveBundle.putString("channelId", obj.optString("channelId"))
        return recieveBundle
    }



    companion object {
        private const val TAG = "GetNativeConfig"
        /**
         * Created when the class is initialized, so KrakenApplication.applicationContext must
         * already be set by then.
         */
        private val naeController: AttributionController = AttributionProviderFactory.createInstance(KrakenApplication.applicationContext,  "nae")
        val supportedEvents = listOf("sendNAEEventForAppSwitch","showDisconMessage","isWhatsappInstalled","launchChatbotWebview","launchWhatsappChatBot","FIRE_FIREBASE_EVENTS","FIRE_APPSFLYER_EVENTS","FIRE_FIREBASE_LOG")
    }

    fun getNativeConfigValues(pgEvent: PGEvent): PGEvent {
        var zkConfig = ZKUtil.zkConfig
        // When the in-memory config is blank or exactly "{}", the cached copy from preferences is
        // used instead.
        if (zkConfig.isBlank() || zkConfig.equals("{}")) {
            zkConfig = getZKDataFromSP()
            if (null == zkConfig)
                zkConfig = "{}"
        }
        // Config text that is not valid JSON throws JSONException from here, and this method does
        // not catch it.
        val configObj = JSONObject(zkConfig)
        // fantasyAppConfig is stripped before the config is returned. Unlike
        // createResponsePayload, this puts result as a nested object rather than a string.
        configObj.remove("fantasyAppConfig")
        return PGEvent(

            pgEvent.callbackData ?: EventInfo("na", "na"),

                JSONObject().apply {
                    put("isSuccess", true)
                    put("result", JSONObject().apply {
                        put("zkConfig", configObj)
                    })
                }.toString(),
            pgEvent.eventData
        )
    }

    /**
     * Reads the cached ZK config from shared preferences.
     */
    private fun getZKDataFromSP(): String {
        // Returns "{}" when the configJsonCache entry is absent or comes back null.
        return PreferenceManager.getInstance(KrakenApplication.applicationContext).getString(KrakenApplication.applicationContext, "com.rummycircle.xml", "configJsonCache", "{}") ?: "{}"
    }

    fun getLoginDetails(pgEvent: PGEvent): PGEvent {
        return PGEvent(
            pgEvent.callbackData ?: EventInfo("na", "na"),
            JSONObject().apply {
                put("isSuccess", true)
                put("result", JSONObject().apply {
                    put("userName", PreferenceManager.getInstance().userName)
                    put("userId", PreferenceManager.getInstance().userId)
                    put("ssid", PreferenceManager.getInstance().getSSID())
                })
            }.toString(),
            pgEvent.eventData
        )
    }

    fun getSessionId(pgEvent: PGEvent): PGEvent {
        return PGEvent(
            pgEvent.callbackData ?: EventInfo("na", "na"),
            JSONObject().apply {
                put("isSuccess", true)
                put("result", JSONObject().apply {
                    put("ssid", PreferenceManager.getInstance().getSSID())
                })
            }.toString(),
            pgEvent.eventData
        )
    }

    /**
     * Here result is stored as a JSON string, not a nested object. If acrMicroAppUrl is not set,
     * Kotlin's toString on null gives the literal text "null".
     */
    fun getAddCashURL(pgEvent: PGEvent): PGEvent {
        return PGEvent(
            pgEvent.callbackData ?: EventInfo("na", "na"),
            JSONObject().apply {
                put("isSuccess", true)
                put("result", JSONObject().apply {
                    put("addCashNewUrl", KrakenApplication.runtimeVars["acrMicroAppUrl"].toString())
                }.toString()
                )
            }.toString(),
            pgEvent.eventData
        )
    }

    fun getCheckLoginData(pgEvent: PGEvent): PGEvent {
        return PGEvent(pgEvent.callbackData ?: EventInfo("na", "na"),
                JSONObject().apply {
                    put("isSuccess", true)
                    put("result", JSONObject().apply {
                        put("loginData", PreferenceManager.getInstance().checkLoginData)
                    })
                }.toString(),
                pgEvent.eventData

        )
    }

    /**
     * The result stays a nested object, because the toString applied to the return value of put is
     * discarded.
     */
    fun getGameIdentifier(pgEvent: PGEvent): PGEvent {
        return PGEvent(
            pgEvent.callbackData ?: EventInfo("na", "na"),
            JSONObject().apply {
                put("isSuccess", true)
                put("result", JSONObject().apply {
                    put("gameIdentifier", GameIdentifierBridge.getGameIdentifier())
                }).toString()
            }.toString(),
            pgEvent.eventData
        )
    }


    /**
     * Applies the requests in order. get returns the stored value or the request's value as a
     * default, and set reports true or false. An unknown action stops the loop immediately, so
     * sets made before it stay applied. Example: [set a=5, then action "bad"] stores a=5 and
     * replies isSuccess false with result {"a":true,"bad":"Invalid"}.
     */
    @Suppress("unchecked_cast")
    fun getRunTimeData(pgEvent: PGEvent): PGEvent {
        try {
            val payload = Gson().fromJson<RuntimeDataPayload>(
                pgEvent.payloadInfo,
                object : TypeToken<RuntimeDataPayload>() {}.type
            )
            var result = JSONObject()

            for (request in payload.requestArray) {
                when (request.action) {
                    "get" -> result.put(request.key, getRuntimeData(request.key,request.value))
                    "set" -> result.put(request.key, setRuntimeData(request.key, request.value))
                    else -> {
                        result.put(request.action, "Invalid")
                        // Error replies fall back to EventInfo() rather than EventInfo("na","na"),
                        // and no eventData is passed.
                        return PGEvent(
                            pgEvent.callbackData ?: EventInfo(),
                            createResponsePayload(false, result.toString()),
                        )
                    
                    }
                }
            }
            return PGEvent(
                pgEvent.callbackData ?: EventInfo("na", "na"),
                createResponsePayload(true, result.toString()),
                
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including a payload that fails to parse, becomes errorCode EXCEPTION
            // with the exception message.
            return PGEvent(
                pgEvent.callbackData ?: EventInfo(),
                createResponsePayload(false, errorCode = "EXCEPTION", errorMessage = e.message.toString()),
                
            )
        }
    }

    /**
     * A null value is not stored, so any existing entry is left unchanged and false is returned.
     */
    private fun setRuntimeData(key: String, value: Any?): Boolean {
        if (value != null)
            KrakenApplication.runtimeVars[key] = value
        else return false
        return true
    }

    private fun getRuntimeData(key: String, defaultValue: Any? = null): Any? {
        // The default is used only when the key is missing or mapped to null.
        return KrakenApplication.runtimeVars[key] ?: defaultValue
    }


    private fun launchChatBotWebview(payload: String) {
        try {
            val obj = JSONObject(payload)
            val message = obj.optString("message")
            val extraArguments = obj.optString("extraArguments")
            NativeUtil.launchHaptikChatBot(message, extraArguments)
            // kycInitiationPoint is cleared only after the chatbot launch call returns. Only
            // JSONException is caught here.
            KrakenApplication.updateRuntimeVar("kycInitiationPoint", "")
        } catch (e: JSONException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun launchWhatsappChatBot(payload: String) {
        try {
            val obj = JSONObject(payload)
            val text = obj.optString("text")
            // A missing text key sends an empty string. Unlike the webview launcher, any Exception
            // is caught and recorded.
            NativeUtil.launchWatsAppChatBot(text)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


    private fun isWhatsappInstalled(event: PGEvent): PGEvent {
        // Built without eventData, and result is nested as an object holding the installed status.
        return PGEvent(
            event.callbackData ?: EventInfo("na", "na"),
            JSONObject().apply {
                put("isSuccess", true)
                put("result", JSONObject().apply {
                    put("isWhatsappInstalled", NativeUtil.checkWhatsAppInstalledStatus())

                })
            }.toString(),
        )
    }
}
