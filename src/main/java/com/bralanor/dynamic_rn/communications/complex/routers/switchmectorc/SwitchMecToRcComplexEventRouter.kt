/*
 * Routes the bridge events that start the switch into the RC app. A SWITCH_TO_RC_APP or
 * SWITCH_TO_RC_APP_INTERNAL event sets the runtime flags, shuts down the notifier message flow and
 * emits switch analytics. It then hands the payload to SwitchToRCUtil.handleRCLifecycle, gated by
 * the flavor and bundling checks. SWITCH_MEC_TO_RC_LIMIT handles a network reply: a failed
 * response gets an error event, otherwise a success event and, when the callback carries metaData,
 * the same gated lifecycle call. The two generate methods build POST api events whose replies come
 * back under the COUNT and LIMIT names.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.switchmectorc

import com.bralanor.coregame.BuildConfig
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.eds.EdsMessageHandler
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.switch_rc.SwitchToRCUtil
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class SwitchMecToRcComplexEventRouter : ComplexEventRouter {

    companion object {

        val TAG = SwitchMecToRcComplexEventRouter::class.java.name
        val supportedEvents = listOf(
            *arrayOf(
                "SWITCH_TO_RC_APP",
                "SWITCH_MEC_TO_RC_ANALYTIC",
                "SWITCH_MEC_TO_RC_LIMIT",
                "SWITCH_MEC_TO_RC_COUNT",
                "SWITCH_TO_RC_APP_INTERNAL"
            )
        )
    }

    /**
     * Processing is turned off and the queue cleared before the handler is closed. A close failure
     * is only printed, so isPostLoginRegister is still set to true afterwards.
     */
    private fun cleanUpNotifierConnection() {
        EDSUtility.setProcessMessageFlag(false)
        EdsMessageHandler.clearMessageQueue()
        try {
            EDSUtility.closeNotifierRequestHandler()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EdsMessageHandler.isPostLoginRegister = true
    }

    private fun generateNetworkCountEvent(networkResponseEventName: String): PGEvent {
        val payloadKeys = JSONObject()
        // If appToggleCount is not in the runtime vars, JSONObject.put with a null value removes
        // the key, so data is sent as an empty object.
        payloadKeys.put("appToggleCount", KrakenApplication.getRuntimeVars()["appToggleCount"])

        var spEventInfo1 =
            EventInfo(
                "api",
                "network",
                networkResponseEventName
            )


        var payload = JSONObject()
        payload.put("apiType", "POST")
        payload.put("contentType", "application/json")
        payload.put(
            "url",
            "https://www.app-host.example/api/hms/v1/setAttributes"
        )
        // Here data is nested as a JSON object, while the limit request below sends it as a
        // string.
        payload.put(
            "data",
            payloadKeys
        )


        // Replies to this request are routed back as SWITCH_MEC_TO_RC_COUNT, which route ignores.
        return PGEvent(
            spEventInfo1,
            payload.toString(),

            EventInfo(
                "SWITCH_MEC_TO_RC_COUNT",
                NativeRNCommController.TYPE
            )
        )
    }

    private fun generateNetworkLimitEvent(networkResponseEventName: String): PGEvent {
        var payloadKeys = JSONObject()
        payloadKeys.put("appToggleCount", KrakenApplication.getRuntimeVars()["appToggleCount"])

        var eventInfo = EventInfo(
            "api",
            "network",
            networkResponseEventName
        )

        var payload = JSONObject()
        payload.put("apiType", "POST")
        payload.put("contentType", "application/json")

        // The endpoint is built from UrlUtility.mrcUrl at call time.
        payload.put(
            "url", UrlUtility.mrcUrl + "player/reEvaluatePlayerLimit"
        )

        payload.put(
            "data",
            payloadKeys.toString()
        )


        // Replies arrive as SWITCH_MEC_TO_RC_LIMIT, which route handles by checking the network
        // response.
        return PGEvent(
            eventInfo, payload.toString(),

            EventInfo(
                "SWITCH_MEC_TO_RC_LIMIT",
                NativeRNCommController.TYPE
            )
        )
    }

    /**
     * When isReveriePlaystoreFlavor() is true, the switch starts only if IS_UNITY_SO_BUNDLED is
     * set; otherwise it is skipped without any reply. Any other flavor always starts it.
     */
    private fun launchUnity(commInterface: ComplexLayerCommInterface, payloadInfo: String) {
        Logger.d(TAG, "switch to RC...checking")
        if (FlavorManager.isReveriePlaystoreFlavor()) {
            Logger.d(TAG, "PS switch to RC...checking")
            if (BuildConfig.IS_UNITY_SO_BUNDLED) {
                Logger.d(TAG, "PS -> switch to RC..started")
                SwitchToRCUtil.handleRCLifecycle(payloadInfo, clci = commInterface)
            }
        } else {
            Logger.d(TAG, "non PS -> switch to RC")
            SwitchToRCUtil.handleRCLifecycle(payloadInfo, clci = commInterface)
        }
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "SWITCH_TO_RC_APP", "SWITCH_TO_RC_APP_INTERNAL" -> {
                // A missing value stringifies to "null", and only the exact text "true" makes
                // toBooleanStrictOrNull return true. So the switch is skipped only while a
                // previous one is marked in progress, which keeps a repeated event from starting a
                // second switch.
                val switchInProgress =
                    KrakenApplication.getRuntimeVars()["isSwitchInProgress"]
                if (switchInProgress.toString().toBooleanStrictOrNull() == true) {
                    return
                }
                KrakenApplication.updateRuntimeVar(
                    "isSwitchInProgress",
                    true
                )
                KrakenApplication.updateRuntimeVar(
                    "isLobbyLoadInProgress",
                    true
                )
                KrakenApplication.updateRuntimeVar(
                    "isComingFromSwitch",
                    true
                )
                KrakenApplication.updateRuntimeVar(
                    "USER_TUTORIAL_PATH",
                    "IGD"
                )
                // The flags are set before cleanup and launch, so a second event seen after this
                // point returns early. This branch sends no reply through commInterface.
                cleanUpNotifierConnection()
                SwitchToRCUtil.generateSwitchAnalyticsEvent(pgEvent.payloadInfo)
                launchUnity(commInterface = commInterface, payloadInfo = pgEvent.payloadInfo)
            }

            "SWITCH_MEC_TO_RC_ANALYTIC" -> {
                // no action for this event
            }

            "SWITCH_MEC_TO_RC_COUNT" -> {
                // no action for this event
            }

            "SWITCH_MEC_TO_RC_LIMIT" -> {

                // A failed network response ends with the error event and no lifecycle call.
                if (!RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    commInterface.onRouterResponse(
                        SwitchToRCUtil.generateSwitchAppErrorEvent(pgEvent),
                        false
                    )
                    return
                }



                commInterface.onRouterResponse(
                    SwitchToRCUtil.generateSwitchAppSuccessEvent(),
                    true,
                    true
                )
                // metaData from the callback becomes the payload for handleRCLifecycle, with the
                // same flavor gating as launchUnity. Without callbackData or metaData, only the
                // success event is sent.
                pgEvent?.callbackData?.let {
                    it.metaData?.let {
                        Logger.d(TAG, "switch to RC...checking")
                        if (FlavorManager.isReveriePlaystoreFlavor()) {
                            Logger.d(TAG, "PS switch to RC...checking")
                            if (BuildConfig.IS_UNITY_SO_BUNDLED) {
                                Logger.d(TAG, "PS -> switch to RC..started")
                                SwitchToRCUtil.handleRCLifecycle(
                                    it,
                                    clci = commInterface
                                )
                            }
                        } else {
                            Logger.d(TAG, "non PS -> switch to RC")
                            SwitchToRCUtil.handleRCLifecycle(it, clci = commInterface)
                        }
                    }
                }


            }
        }

    }


}
