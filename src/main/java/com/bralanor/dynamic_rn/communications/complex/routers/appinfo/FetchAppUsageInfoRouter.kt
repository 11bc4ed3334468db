/*
 * Serves app-usage requests in two legs without keeping any state in the router. The first leg
 * stores the caller's callback, as Gson JSON, and the raw request in metadata. It then sends a
 * CHECK_USAGE_ACCESS_PERM_STATUS event whose callback is FETCH_APP_USAGE_DATA_PERM_STATUS. The
 * permission router answers with that callback as the event, so the second leg recovers both
 * values, reads the stats only when access is granted, and replies to the original callback. Any
 * other event name is ignored.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.appinfo

import android.app.usage.UsageStatsManager
import android.content.Context
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Gives JS the device's app usage (time in foreground per package) between startTime and endTime
 * (epoch milliseconds; by default the last 24 hours). FETCH_APP_USAGE_DATA first asks
 * CHECK_USAGE_ACCESS_PERM_STATUS; its answer comes back as FETCH_APP_USAGE_DATA_PERM_STATUS with the
 * caller's callback and request in the metadata, and only then are the stats read.
 */
class FetchAppUsageInfoRouter : ComplexEventRouter {

    companion object {
        const val TAG = "FetchAppUsageInfoRouter"
        val supportedEvents: List<String> = listOf(
            "FETCH_APP_USAGE_DATA",
            "FETCH_APP_USAGE_DATA_PERM_STATUS")
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms; this is the default window length.
         */
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "FETCH_APP_USAGE_DATA" -> {
                // Metadata is a string, so the callback is stored as JSON. A missing callback is
                // stored as na/na, so the second leg always finds an object.
                val meta = JSONObject()
                    .put("callbackInfo", Gson().toJson(pgEvent.callbackData ?: EventInfo("na", "na")))
                    .put("request", pgEvent.payloadInfo)
                commInterface.onRouterResponse(
                    PGEvent(EventInfo("CHECK_USAGE_ACCESS_PERM_STATUS", NativeRNCommController.TYPE), "{}",
                        EventInfo("FETCH_APP_USAGE_DATA_PERM_STATUS", NativeRNCommController.TYPE, meta.toString())),
                    true, false)
            }
            "FETCH_APP_USAGE_DATA_PERM_STATUS" -> {
                val meta = JSONObject(pgEvent.eventData.metaData ?: "{}")
                // An empty or missing callbackInfo makes Gson return null, and the reply then
                // falls back to na/na.
                val callbackInfo = Gson().fromJson(meta.optString("callbackInfo"), EventInfo::class.java)
                    ?: EventInfo("na", "na")
                // The comparison with true treats a missing result or missing isGranted as denied.
                val isGranted = JSONObject(pgEvent.payloadInfo).optJSONObject("result")?.optBoolean("isGranted") == true
                val payload = JSONObject().put("isSuccess", isGranted)
                // When access is denied, the payload has no result key, only isSuccess false and
                // an error message.
                if (isGranted) {
                    payload.put("result", JSONObject().put("usage",
                        fetchUsage(KrakenApplication.getApplicationContext(), meta.optString("request"))))
                    payload.put("errorMsg", "")
                } else {
                    payload.put("errorMsg", "usage access not granted")
                }
                Logger.d(TAG, "FETCH_APP_USAGE_DATA_PERM_STATUS:: granted = $isGranted")
                // The reply's callback names FETCH_APP_USAGE_DATA, the event the caller first
                // sent.
                commInterface.onRouterResponse(
                    PGEvent(callbackInfo, payload.toString(), EventInfo("FETCH_APP_USAGE_DATA", NativeRNCommController.TYPE)),
                    true, true)
            }
        }
    }

    private fun fetchUsage(context: Context, request: String): JSONArray {
        // A blank request means all defaults apply; a non-blank request that is not valid JSON
        // throws from route.
        val requestJson = if (request.isBlank()) JSONObject() else JSONObject(request)
        val endTime = requestJson.optLong("endTime", System.currentTimeMillis())
        // The start defaults relative to the end. For example, with no times and now =
        // 1,000,000,000, the window is 913,600,000 to 1,000,000,000; with only endTime set, the
        // window is the 24 hours before it.
        val startTime = requestJson.optLong("startTime", endTime - DAY_MILLIS)
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val usage = JSONArray()
        // The map is keyed by package name, with each package's stats aggregated over the window.
        // An empty map yields an empty array.
        for ((packageName, stats) in usageStatsManager.queryAndAggregateUsageStats(startTime, endTime)) {
            usage.put(JSONObject()
                .put("packageName", packageName)
                .put("totalTimeInForeground", stats.totalTimeInForeground)
                .put("lastTimeUsed", stats.lastTimeUsed))
        }
        return usage
    }
}
