/*
 * Routes event-bus events for Unity network calls to and from a native network module. A request
 * event is turned into an "api"/"network" event whose callback info holds the original event
 * serialized by Gson. If there is no connection, it becomes a callback event with an empty payload
 * instead. When the matching "_response" event arrives, that serialized original is parsed back to
 * recover callback IDs and the Unity target, and the body is wrapped for Unity; the register-info
 * response becomes a storage request instead. Each route call first makes sure the common headers
 * were pushed to the network config once, through a flag kept in the companion object.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.network

import android.content.pm.PackageManager
import android.provider.Settings
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.reflect.TypeToken
import poker.bridge.PokerSession
import java.util.Locale

class NetworkComplexEventRouter : ComplexEventRouter {

    companion object {
        const val TAG = "NetworkRouter"

        /**
         * Request names and their "_response" partners; route handles exactly these eight, and any
         * other name falls through the when with no response sent.
         */
        val supportedEvents: List<String> = listOf(
                "postDataAsync", "getDataSync", "getFusionData", "sendInfoToServer",
                "postDataAsync_response", "getDataSync_response", "getFusionData_response", "sendInfoToServer_response"
        )

        /**
         * Kept in the companion, so it is shared by every router instance and the headers are
         * pushed once per process unless something resets it.
         */
        var isNetworkHeaderUpdated: Boolean = false
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route:: ${pgEvent.eventData.name}")
        updateNetworkHeader(commInterface)
        when (pgEvent.eventData.name) {
            "getDataSync" -> {
                val payload = getDataAsync(pgEvent)
                commInterface.onRouterResponse(payload)
            }
            "postDataAsync" -> {
                val payload = postDataAsync(pgEvent)
                commInterface.onRouterResponse(payload)
            }
            "postDataAsync_response" -> {
                val payload = extractAndSendResponse(pgEvent)
                commInterface.onRouterResponse(payload, true, true)
            }
            "getDataSync_response" -> {
                val payload = extractAndSendResponse(pgEvent)
                commInterface.onRouterResponse(payload, true, true)
            }
            "getFusionData" -> {
                val payload = getFusionDataAsync(pgEvent)
                commInterface.onRouterResponse(payload)
            }
            "getFusionData_response" -> {
                val payload = extractAndSendResponse(pgEvent)
                commInterface.onRouterResponse(payload, true, true)
            }
            "sendInfoToServer" -> {
                val payload = sendInfoToServer(pgEvent)
                commInterface.onRouterResponse(payload)
            }
            "sendInfoToServer_response" -> {
                val payload = generateSpeventToSetNetworkData(pgEvent)
                commInterface.onRouterResponse(payload)
            }
        }
    }

    /**
     * Handles "getDataSync". The path in the "url" key is appended to mrcUrl, so
     * {"url":"user/info"} gives mrcUrl + "user/info"; a missing key yields "" and the bare base
     * URL.
     */
    private fun getDataAsync(updatedEvent: PGEvent): PGEvent {
        val payloadObject = JSONObject(updatedEvent.payloadInfo)
        val gson = Gson()
        val newEventString = gson.toJson(updatedEvent)

        if (ConnectionStatusReceiver.isConnected()) {
            val payLoad = RouterUtility.createNetworkPayload("GET", url = UrlUtility.mrcUrl.plus(payloadObject.optString("url")), headerMap = RouterUtility.commonHeaderMap)
            return PGEvent(EventInfo("api", "network"), payLoad,
                    EventInfo("getDataSync_response", "unity_native_callback", newEventString))
        } else {
            return PGEvent(EventInfo("getDataSync_response", "unity_native_callback", newEventString), "{}", EventInfo("na", "na"))
        }
    }

    /**
     * Same as getDataAsync but built on fusionurl; its callback is also named
     * getDataSync_response, so the reply comes back through that route.
     */
    private fun getFusionDataAsync(updatedEvent: PGEvent): PGEvent {
        val payloadObject = JSONObject(updatedEvent.payloadInfo)
        val gson = Gson()
        val newEventString = gson.toJson(updatedEvent)
        if (ConnectionStatusReceiver.isConnected()) {
            val payLoad = RouterUtility.createNetworkPayload("GET",
                    url = UrlUtility.fusionurl.plus(payloadObject.optString("url")), headerMap = RouterUtility.commonHeaderMap)
            return PGEvent(EventInfo("api", "network"), payLoad,
                    EventInfo("getDataSync_response", "unity_native_callback", newEventString))
        } else {
            return PGEvent(EventInfo("getDataSync_response", "unity_native_callback", newEventString), "{}", EventInfo("na", "na"))
        }
    }

    /**
     * A url starting with "http", in any case, is used as is; otherwise the base chosen by
     * extractBaseUrl is prefixed, so "save" with baseUrl "NAE_URL" becomes reverieAttributionUrl +
     * "save". The prefix is applied even when offline, though only the online branch uses the url.
     */
    private fun postDataAsync(updatedEvent: PGEvent): PGEvent {
        val payloadObject = JSONObject(updatedEvent.payloadInfo)
        val gson = Gson()
        val newEventString = gson.toJson(updatedEvent)
        val baseUrl = extractBaseUrl(payloadObject)
        var url = payloadObject.optString("url")
        if (!url.startsWith("http", true)) {
            url = baseUrl.plus(url)
        }
        if (ConnectionStatusReceiver.isConnected()) {
            val contentType = payloadObject.optString("contentType")
            val payLoad = RouterUtility.createNetworkPayload("POST", contentType, url, payloadObject.optString("postData"), RouterUtility.commonHeaderMap)
            Logger.d(TAG, "originalEvent:: $newEventString")
            return PGEvent(EventInfo("api", "network"), payLoad,
                    EventInfo("postDataAsync_response", "unity_native_callback", newEventString))
        } else {
            return PGEvent(EventInfo("postDataAsync_response", "unity_native_callback", newEventString), "{}", EventInfo("na", "na"))
        }
    }

    /**
     * "NAE_URL" selects the attribution URL; "BASE_URL", a missing key or any other value selects
     * mrcUrl.
     */
    private fun extractBaseUrl(payloadObject: JSONObject): String {
        val baseUrlType = payloadObject.optString("baseUrl")
        return when (baseUrlType) {
            "NAE_URL" -> UrlUtility.reverieAttributionUrl
            "BASE_URL" -> UrlUtility.mrcUrl
            else -> UrlUtility.mrcUrl
        }
    }

    /**
     * The flag is set before setConfig runs, so if that call throws, the headers are not pushed
     * again on later routes.
     */
    private fun updateNetworkHeader(comm: ComplexLayerCommInterface) {
        if (!isNetworkHeaderUpdated) {
            Logger.d(TAG, "updateNetworkHeader")
            isNetworkHeaderUpdated = true
            comm.setConfig("network", "setcommonheader", RouterUtility.commonHeaderHashMap)
        }
    }

    /**
     * The response event's metadata holds the original request as JSON, set by the request
     * builders above. Parsing it and its payload happens outside the try, so malformed metadata
     * throws out of route.
     */
    private fun extractAndSendResponse(event: PGEvent): PGEvent {
        Logger.d(TAG, "responseEvent:: ${Gson().toJson(event)}")
        val dataString = event.eventData.metaData
        val type = object : TypeToken<PGEvent>() {}.type
        val sentEvent = Gson().fromJson<PGEvent>(dataString, type)
        val postObject = JSONObject(sentEvent.payloadInfo)

        // With no callbackData, the reply is addressed to an "na"/"na" target.
        val sendingEvent = sentEvent.callbackData ?: EventInfo("na", "na")

        try {
            var data = RouterUtility.extractBodyFromNetworkResponse(event.payloadInfo)
            Logger.d(TAG, "response from api:: $data")
            // A missing gameTableCbId falls back to callbackID and selects the
            // callbackID/responseString shape; only an explicit -1 selects CallbackID/DataStr.
            val unityResponseData = createPacketForSendingToUnity(postObject.optInt("callbackID"), data, postObject.optInt("gameTableCbId", postObject.optInt("callbackID")))
            // The Unity packet is nested as a string. For example, callbackID 7 with no
            // gameTableCbId gives result "{\"callbackID\":7,\"responseString\":...}" with
            // isSuccess true.
            data = JSONObject().apply {
                put("isSuccess", true)
                put("result", unityResponseData)
            }.toString()
            Logger.d(TAG, "data from android in ${sentEvent.eventData.name} : $unityResponseData")
            Logger.d(TAG, "sendingEventTo:: ${sendingEvent.name}, ${sendingEvent.metaData}")
            return RouterUtility.getSendMsgToUnityEvent(sendingEvent, data)
        } catch (e: Exception) {
            val data = JSONObject().apply {
                put("isSuccess", false)
                put("result", "{}")
            }.toString()
            return RouterUtility.getSendMsgToUnityEvent(sendingEvent, data)
        }
    }

    /**
     * cbId -1 selects the CallbackID/DataStr keys carrying cb; any other cbId is itself sent as
     * callbackID next to responseString.
     */
    private fun createPacketForSendingToUnity(cb: Int, data: String, cbId: Int): String {
        val dataToSend = JSONObject()
        try {
            if (cbId == -1) {
                dataToSend.put("CallbackID", cb)
                dataToSend.put("DataStr", data)
            } else {
                dataToSend.put("callbackID", cbId)
                dataToSend.put("responseString", data)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return dataToSend.toString()
    }

    /**
     * Each missing key reads as "", and a blank registration id stops the request from being
     * built.
     */
    private fun sendInfoToServer(rnEvent: PGEvent): PGEvent {
        Logger.d(TAG, "sendInfoToServer")

        val payloadObject = JSONObject(rnEvent.payloadInfo)

        val regId = payloadObject.optString("registration_id_2")
        val serverId = payloadObject.optString("rummy_circle_gcm_unique_id")
        val gaid = payloadObject.optString("google_adv_id")
        return generateNetworkEventToSendInfoToServer(regId, serverId, gaid)
    }

    /**
     * Builds a JSON POST to mrcUrl + "sendRegId" whose "data" field is the request object
     * serialized as a string.
     */
    private fun generateNetworkEventToSendInfoToServer(registration_id: String, serverid: String, gaid: String): PGEvent {
        Logger.d(TAG, "generateNetworkEventToSendInfoToServer")
        if (!registration_id.isBlank()) {
            val reqObject = JSONObject().apply {
                try {
                    put("regid", registration_id)
                    put("loginid", PokerSession.tableCode)
                    if (!serverid.isBlank()) {
                        put("serverid", serverid)
                    }
                    // channelId is added only when the runtime value exists and its string form is
                    // non-blank.
                    val channelIdVar = KrakenApplication.runtimeVars.get("channelId")
                    val channelId = channelIdVar?.toString()
                    if (channelIdVar != null && channelId != null && channelId.isNotBlank()) {
                        put("rcchannelid", KrakenApplication.runtimeVars["channelId"])
                    }
                    try {
                        val context = KrakenApplication.getApplicationContext()
                        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                        // A missing package only skips app_version; the other fields are still
                        // added.
                        put("app_version", pInfo?.versionName ?: "")
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                    // deviceId is left out when the platform returns no ANDROID_ID.
                    val headerObject = JSONObject().apply {
                        put("devicemodel", android.os.Build.MODEL)
                        put("deviceVersion", android.os.Build.VERSION.RELEASE)
                        put("language", Locale.getDefault().isO3Language)
                        val android_id = Settings.Secure.getString(KrakenApplication.getApplicationContext().contentResolver, Settings.Secure.ANDROID_ID)
                        if (android_id != null) {
                            put("deviceId", android_id)
                        }
                    }
                    put("header", headerObject)
                    put("gaid", gaid)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val data = reqObject.toString()
            Logger.d(TAG, "reqData-> $data")
            val payloadObject = JSONObject().apply {
                put("apiType", "POST")
                put("contentType", "application/json")
                put("url", UrlUtility.mrcUrl.plus("sendRegId"))
                put("data", data)
                put("headerMap", RouterUtility.commonHeaderMap)
            }
            // The table code goes in the callback metadata so that generateSpeventToSetNetworkData
            // can store it as the login id.
            return PGEvent(
                    EventInfo("api", "network"),
                    payloadObject.toString(),
                    EventInfo("sendInfoToServer_response", "unity_native_callback", PokerSession.tableCode.toString())
            )
        }

        // A blank registration id yields an "na" event with an empty payload and sends no request.
        return PGEvent(EventInfo("na", "na"), "", EventInfo("na", "na"))
    }

    private fun generateSpeventToSetNetworkData(event: PGEvent): PGEvent {

        Logger.d(TAG, "generateSpeventToSetNetworkData")

        // Expects a payload like {"result":[{"response":"<json>"}]}; a missing or non-array
        // "result" throws here, outside any try.
        val response = JSONObject(event.payloadInfo).get("result") as JSONArray

        var responseString = ""

        try {
            // If the first element or its "response" is missing, responseString stays blank and
            // the failure event below is returned.
            responseString = (response.get(0) as JSONObject).get("response").toString()
        } catch (e: Exception) {
        }
        val tableCode = event.eventData.metaData.toString()
        val jsonObject = JSONObject()
        val mRequestsArray = JSONArray()

        if (!responseString.isBlank()) {
            // Queues sets for the login id and a false credentials flag, then the server id if the
            // response parses as JSON. A non-JSON response still sends the first two, and a
            // missing "serverid" stores "".
            mRequestsArray.put(RouterUtility.createSingleSPRequest("UnityActivity", "string", "set", "user_login_id", tableCode))
            mRequestsArray.put(RouterUtility.createSingleSPRequest("UnityActivity", "boolean", "set", "user_gcm_credentials", "false"))
            try {
                val jsonObject: JSONObject = JSONObject(responseString)
                val serverId: String = jsonObject.optString("serverid")
                mRequestsArray.put(RouterUtility.createSingleSPRequest("UnityActivity", "string", "set", "rummy_circle_gcm_unique_id", serverId))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            jsonObject.put("requestArray", mRequestsArray)
            return PGEvent(EventInfo("spevent", "storage"), jsonObject.toString(), EventInfo("na", "na"))
        }

        // Returned when the server response is blank; the payload reports isSuccess false and no
        // storage is written.
        return PGEvent(EventInfo("na", "na"), "{\"isSuccess\":false}", EventInfo("na", "na"))

    }
}
