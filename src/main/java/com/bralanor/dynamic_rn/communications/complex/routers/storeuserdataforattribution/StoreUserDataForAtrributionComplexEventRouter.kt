/*
 * Stores the session and user identifiers that a bridge event carries for attribution. On
 * STORE_USER_DATA_FOR_ATTRIBUTION it first sends a storage request that saves the ssid. It then
 * pushes userId and ssid into the runtime vars, the shared naeController and
 * AppsFlyerUtilityController. The storage reply is addressed back to this router under
 * STORE_USER_DATA_FOR_ATTRIBUTION_ATTRIBUTION, where it is only logged.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.storeuserdataforattribution

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.attributions.controller.AppsFlyerUtilityController
import com.bralanor.coregame.common.utility.attributions.controller.AttributionController
import com.bralanor.coregame.common.utility.attributions.factory.AttributionProviderFactory
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

class StoreUserDataForAtrributionComplexEventRouter : ComplexEventRouter {

    companion object {
        const val TAG: String = "SUDFA_Router"
        val supportedEvents: List<String> = listOf(
            *arrayOf(
                "STORE_USER_DATA_FOR_ATTRIBUTION",
                "STORE_USER_DATA_FOR_ATTRIBUTION_ATTRIBUTION"
            )
         )
        /**
         * The controller is built once with the companion and shared by every instance, so
         * persistent params set here are seen by all later uses of this router.
         */
        private val naeController: AttributionController =
            AttributionProviderFactory.createInstance(
                KrakenApplication.getApplicationContext(),
                "nae"
            )
    }

    /**
     * Builds a "spevent" storage request whose requestArray holds one item from
     * createSingleSPRequest, setting NETWORK_SSID in sprefLoggedInOnce to the payload's ssid. With
     * ssid "abc" the payload is {"requestArray":[that item]}, and a missing ssid stores an empty
     * string.
     */
    private fun generateSpeventForAttribution(switchToRCAppEvent: PGEvent): PGEvent {
        Logger.d(TAG, "generateSpeventForAttribution")
        val payloadJson = switchToRCAppEvent.payloadInfo

        val requestJson = JSONObject(payloadJson)
        val requestArray = JSONArray()

        val sessionId = requestJson.optString("ssid")

        val cachePreferenceKeyValueRequestItem = RouterUtility.createSingleSPRequest(
            "sprefLoggedInOnce", "string", "set",
            "NETWORK_SSID",
            sessionId
        )
        requestArray.put(cachePreferenceKeyValueRequestItem)

        val spPayload = JSONObject()
        spPayload.put("requestArray", requestArray)

        Logger.d(TAG, "spPayload: $spPayload")

        val spEventInfo1 = EventInfo(
            "spevent",
            "storage"
        )

        // The callback names the second supported event, so the storage reply returns to this
        // router's logging branch.
        return PGEvent(
            spEventInfo1,
            spPayload.toString(),
           EventInfo("STORE_USER_DATA_FOR_ATTRIBUTION_ATTRIBUTION", "rn_native_callback")
        )
    }

    private fun setAttributionData(event: PGEvent) {
        Logger.d(TAG, "setAttributionCallAndSendFinalResponse")
        // Unlike optString in the storage request, get() here throws JSONException when userId or
        // ssid is absent. toLong() below also throws on a non-numeric userId, and neither
        // exception is caught in this class.
        val payloadJson = JSONObject(event.payloadInfo)
        val userId = payloadJson.get("userId").toString()
        val ssid = payloadJson.get("ssid").toString()
        KrakenApplication.updateRuntimeVar("ssid", ssid)
        KrakenApplication.updateRuntimeVar("user_id", userId)

        naeController.setPersistantParam("userId", userId)
        naeController.setPersistantParam("sessionId", ssid)
        // connection_type is read from the current network each time this runs; it is not taken
        // from the payload.
        naeController.setPersistantParam(
            "connection_type",
            RouterUtility.getNetworkType(KrakenApplication.getApplicationContext())
        )
        AppsFlyerUtilityController.setUserId(userId.toLong())
        AppsFlyerUtilityController.setSessionId(ssid)
        val callbackData = event.callbackData
        Logger.d(TAG, callbackData?.metaData.toString())
    }


    override
    fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route")
        when (pgEvent.eventData.name) {
            "STORE_USER_DATA_FOR_ATTRIBUTION" -> {
                Logger.d(TAG, "STORE_UD_FOR_ATTRIBUTION")
                // The storage request is sent before setAttributionData, so it goes out even when
                // that step throws on a malformed payload.
                commInterface.onRouterResponse(generateSpeventForAttribution(pgEvent))
                setAttributionData(event = pgEvent)
            }
            "STORE_USER_DATA_FOR_ATTRIBUTION_ATTRIBUTION" -> {
                Logger.d(TAG, "STORE_USER_DATA_FOR_ATTRIBUTION_ATTRIBUTION -> "+ Gson().toJson(pgEvent))
            }
        }
    }
}
