/*
 * Answers GET_NAE_DATA requests with attribution data: route builds a reply event whose payload
 * holds isSuccess true and, as result, the JSON text from getNaeData. The reply targets the
 * request's callback, or an empty EventInfo when there is none, and carries the request's
 * eventData as its callback.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.naedata

import android.content.Context
import android.os.BaseBundle
import android.util.Log
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.nae.NativeAttributionModule.Attribution.NativeAppAttribution
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONException
import org.json.JSONObject

class NaeDataComplexEventRouter(val mContext: Context) : ComplexEventRouter {

    companion object {

        const val TAG = "NaeDataComplex"
        val supportedEvents: List<String> = listOf("GET_NAE_DATA")
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "GET_NAE_DATA" -> {
                Log.d(TAG, "GET_NAE_DATA")
                commInterface.onRouterResponse(generateNaeDataResponseEvent(pgEvent.callbackData?: EventInfo(), pgEvent.eventData), true, true)
            }
        }
    }

    private fun generateNaeDataResponseEvent(originalCallback: EventInfo, eventData: EventInfo): PGEvent {
        val payloadJsonObject = JSONObject()

        payloadJsonObject.put("isSuccess", true)
        // When getNaeData returns null, org.json put removes the key, so the payload has no result
        // field.
        payloadJsonObject.put("result", getNaeData())

        val payloadInfo = payloadJsonObject.toString()
        return PGEvent(originalCallback, payloadInfo, eventData)
    }

    /**
     * Merges the attribution params bundle into the fetched map, with each value turned into a
     * string, so 3 becomes "3" and null becomes "null". Returns null when the map is null or any
     * call throws.
     */
    private fun getNaeData(): String? {
        try {
            val map = NativeAppAttribution.getInstance(mContext).fetchAppsflyerData()
            val bundle: BaseBundle = NativeAppAttribution.getInstance(mContext).params
            if (map != null) {
                for (key in bundle.keySet()) {
                    try {
                        map.put(key, "" + bundle[key])
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            if (map != null) {
                Log.i(TAG, "getNaeData: $map")
            } else {
                Log.i(TAG, "getNaeData: null")
            }
            return map?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
