/*
 * Connects both cookie interceptors to one shared CookieStore. As AddCookiesInterceptor's data
 * source it hands out the store's map, and as ReceiveCookiesInterceptor's listener it passes on
 * newly received Set-Cookie strings. A downtime signal from responses is turned into a post on the
 * event bus. Before the store is updated, the value of any cookie containing SSID= is saved to
 * StoragePreference under SSID_CHECK.
 */
package com.bralanor.pgnetwork.interceptor

import android.content.Context
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnetwork.utils.CookieStore
import com.bralanor.pgnetwork.utils.DebugLog
import com.bralanor.pgnetwork.utils.NetworkCommonData
import com.bralanor.pgnetwork.utils.StoragePreference
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

class PGCookieManager(private val context: Context) :
    AddCookiesInterceptor.DataSource, ReceiveCookiesInterceptor.CookiesListener {

    private val cookieStore = CookieStore.getInstance(context)

    override fun getCookieMap(): ConcurrentHashMap<String, String> {
        DebugLog.debug("cookieMethod", "pgcookiemanager-getStoredCookies")
        // This entry is written on every call, so the returned map is never empty and outgoing
        // requests carry sameSiteNoneSupported=true. The interceptor parses it to name
        // sameSiteNoneSupported and value true.
        cookieStore.cookieMap["sameSiteNoneSupported"] = "sameSiteNoneSupported=true"
        return cookieStore.cookieMap
    }

    @Throws(JSONException::class)
    override fun onDowntime() {
        sendDowntimeEvent()
        DebugLog.error("Network", "onDowntime: ")
    }

    @Throws(JSONException::class)
    private fun sendDowntimeEvent() {
        // The event name and callback type come from shared config. The second EventInfo and the
        // payload fields are fixed values.
        val eventInfo = EventInfo(
            NetworkCommonData.commonConfig.downtimeEventName, NetworkCommonData.commonConfig.callbackType
        )
        val eventInfoNew = EventInfo("", "unity_native_callback")
        val payload: String = JSONObject().apply {
            put("webviewId", "1234")
            put("url", "")
            put("isBackgroundTransparent", false)
            put("webviewType", "FULLSCREEN")
            // metadata is stored as a JSON string nested inside the payload, not as a nested
            // object.
            put("metadata", JSONObject().put("down_time", true).toString())
        }.toString()
        val eventToPost = PGEvent(eventInfo, payload, eventInfoNew)
        PGEventBus().postEvent(eventToPost)
    }


    override fun onNewCookiesAvailable(cookies: HashSet<String>, host: String) {
        DebugLog.debug("cookieMethod", "pgcookiemanager-onNewCookiesAvailable")
        val receivedCookies = "$cookies"

        DebugLog.debug("receivedCookies", receivedCookies)

        val storePreference = StoragePreference.getInstance(context)

        cookies.forEach {
            if (it.contains("SSID=")) {
                val splitSSID = it.split(";").toTypedArray()
                // For "SSID=abc; Path=/", the first segment "SSID=abc" becomes "abc" before it is
                // saved.
                val cookieSSID = splitSSID[0].replace("SSID=", "")
                storePreference.saveString("SSID_CHECK", cookieSSID)
            }
        }

        // The store is updated only after the SSID value has been saved.
        cookieStore.onNewCookiesAvailable(cookies, host)
    }
}
