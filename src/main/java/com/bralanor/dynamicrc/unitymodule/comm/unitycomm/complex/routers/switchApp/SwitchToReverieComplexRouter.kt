/*
 * Handles the two steps of switching from the Unity lobby to the Reverie React Native app. A
 * "switchToReverieApp" event is parsed for an initiation point and toggle count, and Unity is
 * asked to switch. Its callback sends a "SWITCH_TO_REVERIE_UNITY_UNLOADED" event carrying those
 * values back through the comm interface, and route handles that event name too. On that event the
 * lobby resources are torn down, a player-limit re-evaluation request is posted, and the RN launch
 * intent is built from the payload and a switch-context bundle. RN is then launched, after which
 * network headers and the lobby start-time runtime vars are reset.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.switchApp

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.payload.AppLaunchDeepLinkData
import com.bralanor.coregame.common.model.payload.DeeplinkPayload
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.network.NetworkComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.util.sockets.lobbysocket.LobbySocketUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import com.google.gson.Gson

import org.json.JSONObject

class SwitchToReverieComplexRouter : ComplexEventRouter {
    /**
     * Clears EDS state, closes the notifier request handler and disconnects the lobby socket, in
     * that order; onUnityUnloaded calls it before anything else.
     */
    private fun cleanUpThingsBeforeRcLobbyClosure() {
        EDSUtility.clearEDSBeforeLobbyClosure()
        EDSUtility.closeNotifierRequestHandler()
        LobbySocketUtility.disconnectSocket()
    }

    /**
     * Runs as Unity's switch callback. The initiation point is written under both
     * "initiation_point" and "DATA_FROM_PC", which onUnityUnloaded copies into the intent extras
     * "initiation" and "DATA_FROM_PC". A toggleCount of -1 passes through unchanged.
     */
    private fun executeRunnableAction(
        clci: ComplexLayerCommInterface,
        initiationPoint: String,
        toggleCount:Int
    ) {
        val eventInfo = EventInfo("SWITCH_TO_REVERIE_UNITY_UNLOADED", "unity_native_callback")
        val eventInfo2 = EventInfo("na", "na")
        val payload = JSONObject()
        payload.put("initiation_point", initiationPoint)
        payload.put("DATA_FROM_PC", initiationPoint)
        payload.put("toggleCount", toggleCount)

        val pgEvent = PGEvent(eventInfo, payload.toString(), eventInfo2)
        clci.onRouterResponse(pgEvent)
    }

    /**
     * The incoming payload rides in the EventInfo, while the request body holds only the current
     * "appToggleCount" runtime var, posted as JSON to the mrcUrl re-evaluate path.
     */
    private fun generateNetworkLimitEvent(payLoad: String?): PGEvent {
        val dataObject = JSONObject()
        dataObject.put(
            "appToggleCount",
            KrakenApplication.getRuntimeVars().get("appToggleCount")
        )
        val eventInfo = EventInfo("api", "network", payLoad)
        val networkRequestObject = JSONObject()
        networkRequestObject.put("apiType", "POST")
        networkRequestObject.put("contentType", "application/json")
        networkRequestObject.put("url",UrlUtility.mrcUrl + "player/reEvaluatePlayerLimit")
        networkRequestObject.put("data", dataObject.toString())

        val networkRequestObjectInfo = EventInfo("na", "na")
        val networkRequestEvent = PGEvent(eventInfo, networkRequestObject.toString(), networkRequestObjectInfo)
        return networkRequestEvent
    }


    /**
     * toggleCount -1 means no count was found in the payload. Both first-time flags are true only
     * for an RC flavor with toggleCount 0: 0 on an RC flavor gives true, 3 gives false, and -1
     * gives false without checking the flavor or logging.
     */
    private fun getSwitchContextBundle(toggleCount: Int): Bundle {

        val bundle = Bundle().apply {
            putInt("from", RC)
            putInt("to", REVERIE)
            putInt("channelId", RC_CHANNEL_ID)
            putLong("startTime", System.currentTimeMillis())
            putBoolean("isRCToMECSwitch", true)
            putBoolean("isMECtoRCSwitch", false)
        }

        if(toggleCount == -1){
            bundle.putBoolean("firstTimeSwitch", false)
            bundle.putBoolean("firstTimeSwitchToFT", false)
        }else{
            if(FlavorManager.isAnyRCFlavor() && toggleCount == 0){
                Logger.i("FirstTimeSwitchCount","firstTimeSwitch"+true)
                bundle.putBoolean("firstTimeSwitch", true)
                bundle.putBoolean("firstTimeSwitchToFT", true)
            }
            else{
                Logger.i("FirstTimeSwitchCount","firstTimeSwitch"+false)
                bundle.putBoolean("firstTimeSwitch", false)
                bundle.putBoolean("firstTimeSwitchToFT", false)
            }

        }

        return bundle
    }


    /**
     * The order matters: cleanup, the network limit event, analytics, intent extras, then the RN
     * launch, and only after launch the network config and lobby-time reset.
     */
    private fun onUnityUnloaded(event: PGEvent, clci: ComplexLayerCommInterface) {
        Logger.d(TAG, "onUnityUnloaded")
        cleanUpThingsBeforeRcLobbyClosure()
        val eventNework = generateNetworkLimitEvent(event.getPayloadInfo())
        clci.onRouterResponse(eventNework, true)
        AnalyticsUtil.sendAnalyticsEvent(
            "clickStreamData", AnalyticsUtil.createAnalyticsPayload(NativeUtil.getStringifyJson(
                "switchfromrctoft", null, null, null, null,
                "/reactLobby/switchFromRCToFT.html", null, null, null, "/player/nativeCocosLobby.html"
                ) ))


        Logger.d(TAG, "currentActivity:: " + KrakenApplication.currentActivity)
        // Extras and flags are set on the intent exposed by DynamicFeatureCommunicator.RNIntent;
        // only its extras and flags are passed on to launchRN.
        val mIntent = DynamicFeatureCommunicator.RNIntent
        var toggleCount = -1
        // A blank payload leaves toggleCount at -1 and adds no initiation extras. A non-blank
        // payload that is not JSON makes JSONObject throw, and nothing in this method catches it.
        if (event.getPayloadInfo().isNotBlank()) {
            val payloadObject = JSONObject(event.getPayloadInfo())
            if (payloadObject.optString("initiation_point").isNotBlank()) {
                mIntent.putExtra("initiation", payloadObject.getString("initiation_point"))
            }

            if (payloadObject.optString("DATA_FROM_PC").isNotBlank()) {
                mIntent.putExtra("DATA_FROM_PC", payloadObject.getString("DATA_FROM_PC"))
            }

            // A missing or non-numeric toggleCount falls back to -1, which getSwitchContextBundle
            // treats as "not first time".
            toggleCount = payloadObject.optInt("toggleCount", -1)
        }

        val switchContextBundle = getSwitchContextBundle(toggleCount)
        mIntent.putExtras(switchContextBundle)

        // With deep-link data, its inferred URI is wrapped as landingPageURL in an
        // AppLaunchDeepLinkData with source "DL" and passed as a JSON string extra.
        if (DeepLinkRepository.isDeepLinkDataAvailable()) {
            Logger.d(TAG, "DL available")
            val deepLinkPayload = DeeplinkPayload()
            val inferredUri = DeepLinkRepository.getInferredUri()
            deepLinkPayload.landingPageURL = inferredUri.toString()
            val appLaunchDeepLinkData = AppLaunchDeepLinkData()
            appLaunchDeepLinkData.source = "DL"
            appLaunchDeepLinkData.payload = deepLinkPayload

            mIntent.putExtra("deepLinkData", Gson().toJson(appLaunchDeepLinkData))
        }

        // isMECFirstLaunch defaults to true when unset, giving NEW_TASK. Otherwise
        // REORDER_TO_FRONT is used. Assigning flags replaces any earlier flags rather than
        // combining them.
        if(RunTimeVarsUtility.getBooleanRunTimeVar("isMECFirstLaunch",true)){
            mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }else{
            mIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        }

        KrakenApplication.updateRuntimeVar("isRCToMECSwitch",true)

        KrakenUnityBridge.unityGameController.setLobbyLoadedByUnity(false);

        NativeUtil.launchRN(KrakenApplication.currentActivity, mIntent.getExtras(), mIntent.flags)

        setNetworkConfig(clci)

        // lobbyStartTime is reset to -1, with metadata recording -1 and initiation point "mec".
        KrakenApplication.updateRuntimeVar("lobbyStartTime", -1L)
        val metaData = JSONObject()
        metaData.put("lobbyStartTime", -1)
        metaData.put("initiationPoint","mec")
        KrakenApplication.updateRuntimeVar("lobbyStartTimeMeta",metaData)
    }

    /**
     * Switches the active flavor to MEC and marks the network headers as not updated before
     * pushing the common header map to the "network" config.
     */
    private fun setNetworkConfig(clci: ComplexLayerCommInterface) {
        NativeUtil.setActiveFlavorToMEC()
        NetworkComplexEventRouter.isNetworkHeaderUpdated = false
        clci.setConfig(
            "network",
            "setcommonheader",
            RouterUtility.getCommonHeaderHashMap()
        )
    }

    /**
     * The switch click time is recorded before the RN asset check, so it is saved even when the
     * switch is refused with a toast.
     */
    private fun switchToReverieApp(
        event: PGEvent,
        clci: ComplexLayerCommInterface,
        gameType: String
    ) {
        Logger.e(TAG, "switchToReverieApp :: Method called")
        PreferenceManager.getInstance().setSwitchClickTime(System.currentTimeMillis())
        if (NativeUtil.checkRNAssets()) {
            try {
                val dataObject = JSONObject(event.getPayloadInfo())
                var initiationPointData = ""
                var toggleCount = -1
                try {
                    // Prefer the nested "data" payload; fall back to the top-level object if it is not valid JSON
                    initiationPointData = (dataObject.optString("data") ?: "{}").let {
                       JSONObject(it)
                    }.let {
                        toggleCount = it.optInt("toggleCount", -1)
                        it.optString("initiation_point")
                    }
                } catch (e: Exception) {
                    initiationPointData = dataObject.optString("initiation_point")
                    toggleCount = dataObject.optInt("toggleCount",-1)
                }

                // When the current activity is not the Unity one, the switch is only logged. No
                // unload event is sent, so RN is never launched from this call.
                if(DynamicFeatureCommunicator.checkIfActivityUnity(KrakenApplication.currentActivity)) {
                    KrakenUnityBridge.unityGameController.switchToReverie(gameType){
                        executeRunnableAction(clci, initiationPointData, toggleCount)
                    }
                }else{
                    Logger.e(TAG,"switchToReverieApp:: Error :: Current activity is not Unity Activity")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(TAG, "switchToReverieApp:: Exception:: $e")
                CrashlyticsUtility.logException(e)
            }
        } else {
            Toast.makeText(
                KrakenApplication.getApplicationContext(),
                "My11Circle is being downloaded. Please try later",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
    }

    /**
     * Only the two names in supportedEvents are acted on; any other event name is ignored.
     */
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route: " + pgEvent.getEventData())
        when (pgEvent.getEventData().name) {
            "switchToReverieApp" -> switchToReverieApp(pgEvent, commInterface, "GAME_TYPE_REVERIE")
            "SWITCH_TO_REVERIE_UNITY_UNLOADED" -> onUnityUnloaded(pgEvent, commInterface)
        }
    }

    companion object{
        private const val TAG = "SwitchToMecRouter"
        val supportedEvents = listOf(
            "switchToReverieApp",
            "SWITCH_TO_REVERIE_UNITY_UNLOADED"
        )

        /**
         * Written to the switch bundle as "from", "to" and "channelId".
         */
        private const val RC = 1
        private const val REVERIE = 2
        private const val RC_CHANNEL_ID = 3
    }
}
