/*
 * Sends page and crash events to analytics. The NativeUtil metadata is merged with the event's
 * JSON payload and wrapped under fteventdata, then sent as a clickStreamData event together with
 * the tpg_ludo runtime value.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.pc.ludo

import android.content.Context
import android.util.Log

import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility

import com.google.gson.JsonObject

import org.json.JSONObject

class SendBIEventUseCaseImpl(val context: Context) : SendBIEventUseCase {


    /**
     * Copies each key of downloadMetadata into analyticsMetadata in place and overwrites shared
     * keys, so {a:1,b:2} merged with {b:3} gives {a:1,b:3}.
     */
    private fun mergeJsonObjects(analyticsMetadata: JSONObject, downloadMetadata: JSONObject): String {
        val keys = downloadMetadata.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            val value = downloadMetadata.get(key)
            analyticsMetadata.put(key, value)
        }
        return analyticsMetadata.toString()
    }

    override fun sendEvent(key: String, payload: String) {
        val ludoAnalyticsMetadata =
            NativeUtil.getLudoAnalyticsMetadata(
                context,
                2006003,
            )
        val appUtilMetadata = JSONObject(ludoAnalyticsMetadata)
        val injectedMetaData = JSONObject(payload)
        // The payload must be JSON object text. A BI_EVENT payload keeps its own event field,
        // while any other key, such as ludo_webview_crash, is written in as event.
        if (key != "BI_EVENT") {
            injectedMetaData.put("event", key)
        }
        val bindData = mergeJsonObjects(appUtilMetadata, injectedMetaData)

        val eventData =
            JSONObject().apply {
                put(
                    "fteventdata",
                    JSONObject(bindData.toString()),
                )
            }

        // eventData is added as a string, so the sent payload carries the merged JSON encoded as
        // text inside JSON.
        val completeData =
            JsonObject().apply {
                addProperty("activeProduct", RunTimeVarsUtility.getStringRunTimeVar("tpg_ludo"))
                addProperty("eventData", eventData.toString())
            }
        Log.d(SendBIEventUseCase::class.simpleName, completeData.toString())
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", completeData.toString(), "na", "na")
    }
}
