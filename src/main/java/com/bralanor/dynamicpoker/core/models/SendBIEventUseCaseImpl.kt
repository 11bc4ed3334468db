/*
 * Builds and sends a click-stream analytics event. sendEvent reads the poker analytics metadata,
 * merges the caller's JSON payload over it and nests the result under "fteventdata". It then hands
 * that to AnalyticsUtil along with the active product. The metadata and the payload must both
 * parse as JSON objects, or the JSONObject constructors throw.
 */
package com.bralanor.dynamicpoker.core.models

import android.content.Context
import android.util.Log

import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicpoker.ui.PokerWebViewActivity

import com.google.gson.JsonObject

import org.json.JSONObject

class SendBIEventUseCaseImpl(val context : Context) : SendBIEventUseCase {


    /**
     * Copies every key of the second object into the first, so the first is changed in place and
     * then returned as text. On duplicate keys the second object wins: {a:1,b:2} merged with {b:3}
     * gives {a:1,b:3}.
     */
    private fun mergeJsonObjects(analyticsMetadataJson : JSONObject, downloadMetadataJson : JSONObject) : String{
        val keys = downloadMetadataJson.keys()

        for (key in keys) {
            analyticsMetadataJson.put(key, downloadMetadataJson.get(key))
        }

        return analyticsMetadataJson.toString()


    }

    override fun sendEvent(key : String, payload : String) {
        val analyticsMetadata = NativeUtil.getPokerAnalyticsMetadata(context, PokerWebViewActivity.POKER_CHANNEL_ID)


        val finalMergedData = mergeJsonObjects(
            analyticsMetadataJson = JSONObject(analyticsMetadata),
            downloadMetadataJson = JSONObject(payload)
        )

        val fteventdata = JSONObject()
        fteventdata.put("fteventdata", JSONObject(finalMergedData.toString()))

        val eventData = JsonObject().apply{
            addProperty("activeProduct", RunTimeVarsUtility.getStringRunTimeVar("tpg_poker"))
            // The wrapper is stored as a JSON string, so eventData carries the merged data
            // string-encoded rather than as a nested object.
            addProperty("eventData",fteventdata.toString())
        }

        Log.d(SendBIEventUseCase::class.simpleName, eventData.toString())

        AnalyticsUtil.sendAnalyticsEvent("clickStreamData",
            eventData.toString(),
            "na",
            "na")


    }
}
