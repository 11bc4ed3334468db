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
import org.json.JSONObject

/** Helpers the complex routers share to build module requests and read module replies. */
object RouterUtility {

    /** The headers every server call carries: user agent, origin and the user's stated state. */
    val commonHeaderHashMap: HashMap<String, String>
        get() = hashMapOf(
            "User-Agent" to NativeUtil.getCustomUserAgent(),
            "origin" to UrlUtility.mrcUrl,
            "geoLocState" to PreferenceManager.getInstance().currentState.toString()
        )

    /** A module reply succeeded when its payload says "isSuccess": true. */
    fun checkPgEventResponse(payload: String?): Boolean =
        try {
            JSONObject(payload ?: "").optBoolean("isSuccess", false)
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

    fun getPrimaryLanguage(): String = LocaleList.getDefault()[0].language

    /** The device's other languages, comma separated. */
    fun getSecondLanguages(): String {
        val locales = LocaleList.getDefault()
        return (1 until locales.size()).joinToString(",") { locales[it].language }
    }
}
