/*
 * Turns analytics requests that arrive as PGEvents into clickstream events. route reads the
 * event's metadata header and passes the raw payloadInfo string to one handler for each header
 * value, and it ignores unknown or null headers. Each handler parses the payload with org.json,
 * then enriches or reshapes it with NativeUtil helpers. It hands the result to AnalyticsUtil under
 * "clickStreamData". The location-permission handler is the exception: it fires two permission
 * events instead. The class holds no state, so the handlers can run in any order.
 */
package com.bralanor.coregame.common.communication.routers.analytics

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class AnalyticsEventInterceptor : ComplexEventRouter {
    companion object {
        /**
         * These are the event names listed for this router. route switches on the metadata header
         * instead, and only the second name also appears there as a header value.
         */
        val supportedEvents = listOf(
                "ANALYTICS_COMPLEX_EVENT",
                "fireLocationPermissionAlreadyAvailableEvent"
        )
        private const val TAG: String = "AnalyticsRouter"
    }

    /**
     * Appending Meta Data into Payload json
     */
    private fun appendMetadata(metaData: JSONObject): String {
        Logger.d(TAG, "appendMetadata")
        // pickerType depends only on the flavor. optBoolean treats a missing flag as false.
        val pickerType = if (FlavorManager.isAnyRCFlavor()) {
            3
        } else {
            2003
        }
        var selectedOptionMetaData = NativeUtil.getGooglePickerAnalyticsMetaData(
                KrakenApplication.getApplicationContext(),
                pickerType,
                metaData.optBoolean("chose_none_of_the_above"),
                metaData.optBoolean("chose_suggested_options")
        )
        // A null result becomes an empty string, so callers always store a non-null String.
        if (selectedOptionMetaData == null) {
            selectedOptionMetaData = ""
        }
        return selectedOptionMetaData
    }

    /**
     * Reports the location permission popup as both shown and clicked. optInt gives 0 when
     * "originId" is absent, so both events then carry "0".
     */
    private fun fireLocationPermissionAlreadyAvailableEvent(payload: String) {
        val payloadJson = JSONObject(payload)
        val originId = payloadJson.optInt("originId")
        AnalyticsUtil.fireNativePermissionPopupShownEvent(
                originId.toString(),
                PermissionUtility.PERMISSION_TYPE.LOCATION.toString(),
                true
        )
        AnalyticsUtil.fireNativePermissionPopupClickEvent(
                originId.toString(),
                PermissionUtility.PERMISSION_TYPE.LOCATION.toString(),
                true,
                false,
                true,
                false
        )
    }


    /**
     * Copies every key of other into main, overwriting keys they share, and returns main as text;
     * main itself is changed. Example: {"a":1,"b":2} merged with {"b":3} gives {"a":1,"b":3}.
     */
    private fun mergeJsonObjects(main: JSONObject, other: JSONObject): String {
        val keys = other.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            main.put(key, other[key])
        }
        return main.toString()
    }

    /**
     * Sending Downloader Analytics event
     */
    private fun sendDownloadAnalyticsEvent(payload: String) {
        Logger.d(TAG, "sendDownloadAnalyticsEvent")
        try {
            val payloadJson = JSONObject(payload)
            val metadata = JSONObject(
                    NativeUtil.getAnalyticsMetadata(
                            KrakenApplication.getApplicationContext(),
                            PreferenceManager.getInstance().loggedInUserName
                    )
            )
            // The payload's "metadata" is itself a JSON string. A missing one becomes an empty
            // string, JSONObject throws, and the catch drops the event. In the merge, payload
            // values override app metadata on shared keys.
            val downloadMetadata = JSONObject(payloadJson.optString("metadata"))
            val finalPayload = mergeJsonObjects(metadata, downloadMetadata)

            // Missing "event" or "id" fields are sent as empty strings.
            val eventSection = payloadJson.optString("event")
            val eventName = payloadJson.optString("id")
            AnalyticsUtil.trackEventWithoutMetaData(
                    "clickStreamData",
                    eventSection,
                    eventName,
                    finalPayload
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a GAPI analytics event
     */
    private fun sendGapiAnalyticsEvent(payload: String) {
        Logger.d(TAG, "sendGapiAnalyticsEvent")
        try {
            val payloadJsonObject = JSONObject(payload)
            // A missing or malformed metadata string throws here, and nothing is sent.
            val metaData = JSONObject(payloadJsonObject.optString("metadata"))
            val finalMetaData = appendMetadata(metaData)
            // The enriched string replaces the original metadata and is also copied to
            // metadata_extra. gameId is the literal text "null", not a JSON null.
            payloadJsonObject.put("metadata", finalMetaData)
            payloadJsonObject.put("metadata_extra", finalMetaData)
            payloadJsonObject.put("time", NativeUtil.getCurrentTime())
            payloadJsonObject.put("gameId", "null")
            AnalyticsUtil.sendAnalyticsEvent(
                    "clickStreamData",
                    AnalyticsUtil.createAnalyticsPayload(payloadJsonObject.toString())
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Send Location Analytics event
     */
    private fun sendLocationAnalyticsEvent(payload: String) {
        try {
            val jsonObject = JSONObject(payload)
            val id = jsonObject.optString("id")
            val event = jsonObject.optString("event")
            // Only event and id are forwarded; the four arguments between them are null.
            val data = NativeUtil.getStringifyJson(event, null, null, null, null, id)
            AnalyticsUtil.sendAnalyticsEvent(
                    "clickStreamData",
                    AnalyticsUtil.createAnalyticsPayload(data)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unity analytics event. Called from Unity. This is a mechanism to send events from Unity to Analytics server.
     */
    private fun sendUnityAnalyticsEvent(payload: String) {
        Logger.d(TAG, "sendUnityAnalyticsEvent:: $payload")
        try {
            val jsonObject = JSONObject(payload)
            // A missing "data" key yields an empty string rather than an exception. "Invalid data"
            // is therefore logged only when the payload is not JSON or the send throws.
            val data = jsonObject.optString("data")
            Logger.d(TAG, "Analytics data from Unity:: $data")
            AnalyticsUtil.sendAnalyticsEvent(
                    "clickStreamData",
                    AnalyticsUtil.createAnalyticsPayloadForUnityEvents(data)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d(TAG, "Invalid data")
        }
    }


    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route")
        // A null header skips routing entirely, and any header not listed below is ignored.
        val header = pgEvent.eventData.metaData
        header?.let {
            when (header) {
                "pglocation" -> {
                    sendLocationAnalyticsEvent(pgEvent.payloadInfo)
                }

                "gapi" -> {
                    sendGapiAnalyticsEvent(pgEvent.payloadInfo)
                }

                "unity" -> {
                    sendUnityAnalyticsEvent(pgEvent.payloadInfo)
                }

                "downloader" -> {
                    sendDownloadAnalyticsEvent(pgEvent.payloadInfo)
                }

                "fireLocationPermissionAlreadyAvailableEvent" -> {
                    fireLocationPermissionAlreadyAvailableEvent(pgEvent.payloadInfo)
                }
            }
        }
    }
}
