package com.bralanor.coregame.common.utility.general

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.LocaleList
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONArray
import org.json.JSONObject

/** Helpers the complex routers share to build module requests and read module replies. */
object RouterUtility {

    /** The headers every server call carries: user agent, origin and the user's stated state. */
    val commonHeaderHashMap: HashMap<String, String>
        @JvmName("commonHeaders") get() = hashMapOf(
            "User-Agent" to NativeUtil.getCustomUserAgent(),
            "origin" to UrlUtility.mrcUrl,
            "geoLocState" to PreferenceManager.getInstance().currentState.toString()
        )

    /**
     * A module reply succeeded when its payload says "isSuccess": true; a network reply, which
     * has no such flag, when its first result has the status SUCCESS.
     */
    fun checkPgEventResponse(payload: String?): Boolean =
        try {
            val reply = JSONObject(payload ?: "")
            reply.optBoolean("isSuccess", firstNetworkResult(reply)?.optString("status") == "SUCCESS")
        } catch (e: Exception) {
            false
        }

    /** One entry of a pgstorage shared-preference request's "requestArray". */
    fun createSingleSPRequest(spName: String, dataType: String, action: String, key: String, value: String): JSONObject =
        JSONObject()
            .put("spName", spName)
            .put("dataType", dataType)
            .put("action", action)
            .put("key", key)
            .put("defaultvalue", value)

    /** A message for Unity: the Unity method's event with its payload. */
    fun getSendMsgToUnityEvent(eventInfo: EventInfo, payload: String): PGEvent =
        PGEvent(eventInfo, payload, EventInfo("na", "na"))

    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "OTHER"
        }
    }

    /** A pgdownloader reply: the download's status (SUCCEEDED, FAILED, RUNNING...), or "" if none. */
    fun fetchDownloadStatus(pgEvent: PGEvent): String =
        try {
            JSONObject(pgEvent.payloadInfo).optJSONObject("result")?.optString("status") ?: ""
        } catch (e: Exception) {
            ""
        }

    fun checkDownloadStatus(pgEvent: PGEvent): Boolean = fetchDownloadStatus(pgEvent) == "SUCCEEDED"

    /** The downloader refused the request, or the download ended FAILED. */
    fun checkDownloadFailed(pgEvent: PGEvent): Boolean =
        !checkPgEventResponse(pgEvent.payloadInfo) || fetchDownloadStatus(pgEvent) == "FAILED"

    /** A pgpermission reply whose result says the permission was GRANTED. */
    fun checkPermissionEventResponse(payload: String?): Boolean =
        try {
            JSONObject(JSONObject(payload ?: "").optString("result")).optString("status") == "GRANTED"
        } catch (e: Exception) {
            false
        }

    /** One file of a pgdownloader "download" request. */
    fun createDownloadPayload(downloadId: String, fileSource: String, fileDest: String, fileHash: String? = null): JSONObject =
        JSONObject()
            .put("downloadId", downloadId)
            .put("fileSource", fileSource)
            .put("fileDest", fileDest)
            .put("fileHash", fileHash)

    /**
     * A pgdownloader "download" request; values left null are left out, so the downloader's
     * defaults apply. Without a downloadType, isWorkerRequest picks the "worker" or "manager" one.
     */
    fun createDownloadRequest(
        requestArray: JSONArray,
        notificationVisibility: Int? = null,
        autoUpdateEnabled: Boolean? = null,
        autoUpdateDelay: Long? = null,
        enableAnalytics: Boolean? = null,
        id: String? = null,
        workPolicy: Int? = null,
        downloadType: String? = null,
        mimeType: String? = null,
        title: String? = null,
        isWorkerRequest: Boolean = true
    ): String =
        JSONObject()
            .put("requestArray", requestArray)
            .put("notificationVisibility", notificationVisibility)
            .put("autoUpdateEnabled", autoUpdateEnabled)
            .put("autoUpdateDelay", autoUpdateDelay)
            .put("enableAnalytics", enableAnalytics)
            .put("id", id)
            .put("workPolicy", workPolicy)
            .put("controller", downloadType ?: if (isWorkerRequest) "worker" else "manager")
            .put("mimeType", mimeType)
            .put("title", title)
            .toString()

    fun getPrimaryLanguage(): String = LocaleList.getDefault()[0].language

    /** The device's other languages, comma separated. */
    fun getSecondLanguages(): String {
        val locales = LocaleList.getDefault()
        return (1 until locales.size()).joinToString(",") { locales[it].language }
    }

    fun getCommonHeaderHashMap(): HashMap<String, String> = commonHeaderHashMap

    /** The common headers as a network request's "headerMap". */
    val commonHeaderMap: JSONObject
        get() = JSONObject(commonHeaderHashMap as Map<*, *>)

    /** The payload of an "api" request to the network module. */
    fun createNetworkPayload(apiType: String, contentType: String? = "application/json", url: String, data: String? = null, headerMap: JSONObject? = null): String =
        JSONObject()
            .put("apiType", apiType)
            .put("contentType", contentType ?: "application/json")
            .put("url", url)
            .put("data", data)
            .put("headerMap", headerMap)
            .toString()

    /** The body the server sent, from a network reply; "" when it has none. */
    fun extractBodyFromNetworkResponse(payload: String): String =
        try {
            firstNetworkResult(JSONObject(payload))?.optJSONObject("response")?.optString("body") ?: ""
        } catch (e: Exception) {
            ""
        }

    private fun firstNetworkResult(reply: JSONObject): JSONObject? =
        (reply.opt("result") as? JSONArray ?: reply.optString("result").takeIf { it.startsWith("[") }?.let { JSONArray(it) })
            ?.optJSONObject(0)
}
