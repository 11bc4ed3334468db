/*
 * Handles deep links whose host names the card-room domain and routes them to the poker lobby.
 * matches is not a pure check: on a hit it stores the URI and the POKER route type in
 * DeepLinkRepository. initiateFlow applies the same splash, discard and upgrade-dialog rules as
 * the fantasy-league processor but reads no login flag. It sends both RN and non-RN cases through
 * bringLobbyActivityToFront, which launches Unity or starts the prepared Intent from the deep-link
 * activity and then finishes it.
 */
package com.bralanor.coregame.common.deeplink.processor.dlProcessor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRouteType
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.unitymodule.model.config.RummyEnums
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

class PokerCircleDeepLinkProcessor : DeepLinkProcessor() {

    override fun matches(uri: Uri): Boolean {
        if (uri.host?.contains("card-room.example", false) == true) {
            // A match writes the URI and POKER route to the shared repository; a non-matching or
            // hostless URI leaves it untouched.
            DeepLinkRepository.setInferredUri(uri)
            DeepLinkRepository.setType(DeepLinkRouteType.POKER)
            return true
        }
        return false
    }

    override fun initiateFlow() {
        Logger.d(TAG, "initiateFlow")
        val activityStack = KrakenApplication.activityStack
        val stackSize = activityStack.size
        val isRummyGameRunning = NativeUtil.isRummyGameRunning()
        // With no tracked activities and no rummy game the inherited splash launch takes over;
        // otherwise work happens only while deep-link data is present.
        if (stackSize < 1 && !isRummyGameRunning) {
            Logger.d(TAG, "launchAppFromSplash")
            launchAppFromSplash()
        } else {

            if (DeepLinkRepository.isDeepLinkDataAvailable()) {
                Logger.d(TAG, "DL data available")

                // A discarded link is reported as failed and cleared.
                if (NativeUtil.isDeepLinkToBeDiscarded()) {
                    Logger.d(TAG, "discard DL")
                    NativeUtil.checkAndSendDLFailureEvent()
                    DeepLinkRepository.clearDeepLinkData()
                } else {
                    Logger.d(TAG, "honor DL")
                    // No login flag is read here, so a poker link is honoured whether or not the
                    // user is logged in.
                    Logger.d(TAG, "loggendIn")
                    if (stackSize > 0) {
                        Logger.d(TAG, "stackSize:: $stackSize")
                        // The last stack entry is the top activity; e.g. a stack of two gives
                        // index 1.
                        val activity = activityStack[stackSize - 1]
                        if (DynamicFeatureCommunicator.checkIfRCSplashActivity(activity)) {
                            val result = KrakenApplication.runtimeVars["upgradeDialogState"]
                            // Only a normal-upgrade state, stored as its ordinal, removes the
                            // dialog and posts the close event; a missing entry is null and
                            // matches nothing.
                            if (result == RummyEnums.UpgradeDialogStage.NORMAL_UPGRADE.ordinal) {
                                NativeUtil.removeUpgradeDialog(activity)
                                sendCloseUpgradeDialogEvent()
                            }
                        } else {
                            if (DynamicFeatureCommunicator.checkIfRNActivity(activity)) {
                                Logger.d(TAG, "topActivity is:: RNActivity")
                                bringLobbyActivityToFront(
                                    DynamicFeatureCommunicator.RNClassName,
                                    DynamicFeatureCommunicator.RNIntent
                                )
                            } else {
                                Logger.d(TAG, "topActivity is:: $activity")
                                // Any non-RN top activity is brought forward as Unity.
                                bringLobbyActivityToFront(
                                    DynamicFeatureCommunicator.unityClassName,
                                    DynamicFeatureCommunicator.unityIntent
                                )
                            }
                        }
                    } else {
                        // Reached only when the stack is empty but a rummy game runs; Unity is
                        // brought forward without a top-activity check.
                        Logger.d(TAG, "stackSize is:: $stackSize < 0")
                        bringLobbyActivityToFront(
                            DynamicFeatureCommunicator.unityClassName,
                            DynamicFeatureCommunicator.unityIntent
                        )
                    }
                }
            }
        }
    }

    /**
     * This method sends close upgrade dialog event.
     */
    private fun sendCloseUpgradeDialogEvent() {
        val pgEvent = PGEvent(
            EventInfo(
                "splash",
                "DYNAMIC_ON_BOARDING",
                "CLOSE_UPGRADE_DIALOG"
            ),
            "{}", EventInfo(
                "na",
                "na"
            )
        )
        KrakenApplication.eventBus.postEvent(pgEvent)
    }

    private fun bringLobbyActivityToFront(className: String, intentExtra: Intent) {
        Logger.d("PokerCircleDeepLinkProcessor", "bringLobbyActivityToFront")
        try {
            val activity = KrakenApplication.deepLinkActivity
            // Returns early when the deep-link activity is absent or finishing; the != false test
            // also returns if it became null between the two reads.
            if (null == activity) return
            if (KrakenApplication.deepLinkActivity?.isFinishing != false) return
            val activity1 = KrakenApplication.deepLinkActivity
            val unityIntentBundle = Bundle()
            // The passed Intent is changed in place: an empty bundle goes under KEY_UNITY_BUNDLE
            // and its flags are replaced by REORDER_TO_FRONT alone.
            intentExtra.putExtra("KEY_UNITY_BUNDLE", unityIntentBundle)
            intentExtra.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            // Only the Unity class goes through NativeUtil, with the bundle nested under
            // KEY_UNITY_BUNDLE; every other class, RN included, is started directly from the
            // prepared Intent.
            if (className == DynamicFeatureCommunicator.unityClassName) {
                val bundle = Bundle()
                bundle.putBundle("KEY_UNITY_BUNDLE", unityIntentBundle)
                NativeUtil.launchUnity(activity1, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            } else {
                activity1?.startActivity(intentExtra)
            }
            Logger.d("PokerCircleDeepLinkProcessor", "UnityActivity started, M11DLP")
            (KrakenApplication.deepLinkActivity)?.finish()
        } catch (ex: Exception) {
            // Exceptions are only printed, and the deep-link activity is then left unfinished.
            ex.printStackTrace()
        }
    }

    companion object {
        const val TAG: String = "PokerCircleDeepLinkProcessor"
    }

}
