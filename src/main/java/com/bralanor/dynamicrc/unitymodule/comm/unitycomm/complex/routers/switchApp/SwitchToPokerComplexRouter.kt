/*
 * Handles the three poker-switch events from the complex layer. An asset-download request is
 * passed to the poker AssetDownloadManager. A switch request asks the Unity controller to switch,
 * and its callback posts a SWITCH_TO_POKER_UNITY_UNLOADED event back through the comm interface.
 * When that event arrives, lobby connections are torn down, RN gets a SWITCH_GAME message, an
 * intent's extras and flags launch RN, and the network config is moved to MEC. In the normal flow,
 * "switchToPoker" therefore comes before the unloaded event.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.switchApp

import android.content.Intent
import android.os.Bundle

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.payload.AppLaunchDeepLinkData
import com.bralanor.coregame.common.model.payload.DeeplinkPayload
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.pc.downloadAssets.AssetDownloadManager
import com.bralanor.coregame.common.pc.downloadAssets.enums.GameTypeEnum
import com.bralanor.coregame.common.utility.attributions.controller.NAEUtilityController
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.network.NetworkComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.util.sockets.lobbysocket.LobbySocketUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import com.google.gson.Gson

import org.json.JSONObject

class SwitchToPokerComplexRouter : ComplexEventRouter {

    /**
     * Dispatches on the event name. Names outside the three cases are ignored without logging
     * beyond the debug line above; supportedEvents lists the same three names.
     */
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route: ${pgEvent.eventData}")
        when (pgEvent.eventData.name) {
            "downloadPokerAssets" -> {
                // If getInstance returns null, the safe call skips the download and nothing
                // responds to the event from here.
                AssetDownloadManager.getInstance(GameTypeEnum.POKER)
                    ?.downloadPCUnityAssets(
                        KrakenApplication.applicationContext,
                        GameTypeEnum.POKER,
                        GameTypeEnum.POKER.gameID,
                        commInterface,
                        pgEvent
                    )
            }

            "switchToPoker" -> {
                switchToPokerApp(pgEvent, commInterface, "GAME_TYPE_POKER")
                // This runs once switchToPokerApp returns, whether or not the Unity switch
                // happened, because that method catches its own exceptions.
                KrakenApplication.updateRuntimeVar("isPokerMainApplication", true)
            }

            "SWITCH_TO_POKER_UNITY_UNLOADED" -> onUnityUnloaded(pgEvent, commInterface)

        }
    }


    /**
     * Builds the event this router later handles as SWITCH_TO_POKER_UNITY_UNLOADED and hands it to
     * onRouterResponse. The initiation point is stored under two keys, and onUnityUnloaded copies
     * them to the "initiation" and "DATA_FROM_PC" extras.
     */
    private fun executeRunnableAction(
        clci: ComplexLayerCommInterface,
        initiationPoint: String
    ) {
        val eventInfo = EventInfo("SWITCH_TO_POKER_UNITY_UNLOADED", "unity_native_callback")
        val eventTarget = EventInfo("na", "na")
        val payloadInfoJson = JSONObject().apply {
            put("initiationPoint", initiationPoint)
            put("DATA_FROM_PC", initiationPoint)
        }
        clci.onRouterResponse(PGEvent(eventInfo, payloadInfoJson.toString(), eventTarget))
    }

    /**
     * Order matters: EDS and the lobby socket are closed and RN is messaged before RN is launched,
     * and the network headers are switched only after launch.
     */
    private fun onUnityUnloaded(event: PGEvent,clci: ComplexLayerCommInterface){
        Logger.d(TAG,"onUnityUnloaded")
        cleanUpThingsBeforeRcLobbyClosure()
        sendPokerLaunchDatatoRN()

        val bundle = getSwitchContextBundle()
        Logger.d(TAG, "currentActivity:: ${KrakenApplication.currentActivity}")
        val intent = DynamicFeatureCommunicator.RNIntent.apply {
            putExtras(bundle)
            // An empty payload skips parsing. A payload that is not a JSON object makes the
            // JSONObject constructor throw here, with no catch in this method.
            if(!event.payloadInfo.isBlank()) {
                val obj = JSONObject(event.payloadInfo)
                // optString returns an empty string for a missing key, so absent and blank values
                // both add no extra. For example, {"initiationPoint":"lobby"} yields
                // initiation=lobby and no DATA_FROM_PC.
                if(!obj.optString("initiationPoint").isBlank()){
                    putExtra("initiation", obj.getString("initiationPoint"))
                }
                if(!obj.optString("DATA_FROM_PC").isBlank()){
                    putExtra("DATA_FROM_PC", obj.getString("DATA_FROM_PC"))
                }
            }
            if(DeepLinkRepository.isDeepLinkDataAvailable()){
                Logger.d(TAG,"DL available")
                val payload=DeeplinkPayload()
                // The deep link is passed on as a Gson-serialized AppLaunchDeepLinkData with
                // source "DL" and only the landing page URL set.
                payload.landingPageURL=DeepLinkRepository.getInferredUri().toString()
                val deepLinkData=AppLaunchDeepLinkData()
                deepLinkData.source="DL"
                deepLinkData.payload=payload
                putExtra("deepLinkData",Gson().toJson(deepLinkData))
            }
            // Assigning flags replaces any flags already on RNIntent. Poker flavors always reorder
            // to front; other flavors use NEW_TASK only while isMECFirstLaunch is true, which is
            // also the default when unset.
            if (FlavorManager.isAnyPokerFlavor()) {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT//to bring react activity to foreground
            } else {
                if(RunTimeVarsUtility.getBooleanRunTimeVar("isMECFirstLaunch", true)) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }else{
                    flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                }
            }
        }
        KrakenApplication.updateRuntimeVar("isRCToMECSwitch", true)
        KrakenUnityBridge.unityGameController.setLobbyLoadedByUnity(false)
        // Only the extras and flags are passed on, not the intent object itself.
        NativeUtil.launchRN(KrakenApplication.currentActivity, intent.extras, intent.flags)
        setNetworkConfig(clci)
        KrakenApplication.updateRuntimeVar("lobbyStartTime", -1L)
    }

    /**
     * Returns early while isFirstTimeRNLaunch is true (the default when unset), so SWITCH_GAME is
     * sent only once RN has launched before. The model is JSON-encoded and nested as a string
     * inside the "message" field.
     */
    private fun sendPokerLaunchDatatoRN() {

        if(RunTimeVarsUtility.getBooleanRunTimeVar("isFirstTimeRNLaunch", true)) return

        try {
            val payLoad = JSONObject().apply {
                // Poker builds report the standalone poker game ID; all other builds use the
                // regular poker ID.
                put("gameId", if (KrakenApplication.isPokerBuild) GameTypeEnum.POKER_STANDALONE.gameID else GameTypeEnum.POKER.gameID)
                put("userAgent", NativeUtil.getCustomUserAgent())
            }
            val model = NativeToJSHandlerModel().apply {
                key = "SWITCH_GAME"
                payload = payLoad.toString()
            }
            DynamicFeatureCommunicator.sendMessageToRN(
                PGEvent(EventInfo("na", "na"),
                    JSONObject().apply {
                        put("methodName", "NativeToJSHandlerKiwi")
                        put("message", Gson().toJson(model).toString())
                    }.toString(), EventInfo("na", "na"))
            )
        } catch (exception: Exception) {
            // Failures are only printed, and the Unity-unloaded flow continues without the
            // message.
            exception.printStackTrace()
        }
    }

    private fun switchToPokerApp(event: PGEvent, clci: ComplexLayerCommInterface,gameType:String) {
        Logger.e(TAG, "switchToReverieApp :: Method called")
        try {
            // An empty or non-JSON payload throws here. The catch below then skips both the Unity
            // switch and the analytics event.
            val payload = JSONObject(event.payloadInfo)
            val initiationPoint = payload.optString("initiationPoint")

            // Only the log line belongs to the else branch. The analytics event below is sent even
            // when the current activity is not Unity, but in that case no unloaded event is ever
            // posted.
            if (DynamicFeatureCommunicator.checkIfActivityUnity(KrakenApplication.currentActivity)) {
                KrakenUnityBridge.unityGameController.switchToReverie(gameType) {
                    executeRunnableAction(clci,initiationPoint)
                }
            } else
            Logger.e(TAG, "switchToReverieApp:: Error :: Current activity is not Unity Activity")
            val nAEData = Bundle()
            // 1 for Rummy
            nAEData.putInt("from", 1)
            // These analytics values are fixed literals and differ from getSwitchContextBundle,
            // which sends to=6 and an Int channel ID of 3.
            nAEData.putInt("to", 3)
            nAEData.putLong("appSwitchTime", System.currentTimeMillis())
            nAEData.putString("userId", PreferenceManager.getInstance().userId.toString())
            nAEData.putString("channelId", "4003")

            NAEUtilityController.sendEventWithBundle("pkr_switchapp", nAEData)
        } catch (exception: Exception) {
            exception.printStackTrace()
            Logger.e(TAG, "switchToReverieApp:: Exception:: $exception")
            CrashlyticsUtility.logException(exception)
        }
    }

    /**
     * Puts the companion constants into the RN launch extras: from=1, to=6 and channelId=3, plus
     * the current time as startTime.
     */
    private fun getSwitchContextBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt("from", RC)
        bundle.putInt("to", POKER)
        bundle.putInt("channelId", RC_CHANNEL_ID)
        val currentTimeMilli = System.currentTimeMillis()
        bundle.putLong("startTime", currentTimeMilli)
        bundle.putBoolean("isRCToMECSwitch", true)
        return bundle
    }

    /**
     * Clears EDS state and closes the notifier handler and lobby socket before leaving the lobby.
     */
    private fun cleanUpThingsBeforeRcLobbyClosure() {
        EDSUtility.clearEDSBeforeLobbyClosure()
        EDSUtility.closeNotifierRequestHandler()
        LobbySocketUtility.disconnectSocket()
    }

    private fun setNetworkConfig(clci: ComplexLayerCommInterface) {
        NativeUtil.setActiveFlavorToMEC()
        // Clearing this flag before pushing the common headers marks the network header as not yet
        // updated for the MEC flavor.
        NetworkComplexEventRouter.isNetworkHeaderUpdated = false
        clci.setConfig("network", "setcommonheader", RouterUtility.getCommonHeaderHashMap())
    }

    companion object {
        private const val TAG = "SwitchToPokerRouter"
        val supportedEvents: List<String> = listOf(
            "downloadPokerAssets",
            "switchToPoker",
            "SWITCH_TO_POKER_UNITY_UNLOADED"
        )

        private const val RC = 1
        private const val REVERIE = 2
        private const val POKER = 6

        private const val RC_CHANNEL_ID = 3
    }
}
