/*
 * Routes a pending deep link on hosts containing "cardroom.example", except in MEC-only builds. It
 * decides from the activity stack, whether a rummy game is running, and the data held in
 * DeepLinkRepository. With no activities and no running game, it launches the app from splash.
 * Otherwise the stored link is either discarded, or handled from the top activity according to
 * login state and activity type. When a game is running, or game state is ignored, it either
 * switches to the RN activity for poker links or brings Unity back to the front.
 */
package com.bralanor.coregame.common.deeplink.processor.dlProcessor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bralanor.coregame.BuildConfig
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.switch_rc.SwitchToRCUtil
import com.bralanor.coregame.unitymodule.model.config.RummyEnums
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

internal class RummyCircleDeepLinkProcessor : DeepLinkProcessor() {
    private val  TAG = "RCDLProcessor"

    override fun initiateFlow(){
        Logger.d(TAG, "initiateFlow")
        val applicableActivityStack = KrakenApplication.getActivityStack()
        val stackSize = applicableActivityStack.size
        Logger.d(TAG, "stackSize: ${stackSize}")

        val isRummyGameRunning = NativeUtil.isRummyGameRunning()
        val ignoreGameState = DeepLinkRepository.ignoreGameState

        // A running game with an empty stack skips the splash launch and falls through to the
        // repository check.
        if(stackSize < 1 && !isRummyGameRunning) {
            launchAppFromSplash()
        }
        else if (DeepLinkRepository.isDeepLinkDataAvailable()){
            Logger.d(TAG, "dl available")
            // Discards when NativeUtil says so, or when an MEC flavor lacks the RC lobby assets;
            // clearing afterwards stops the same link from being retried on the next call.
            if(NativeUtil.isDeepLinkToBeDiscarded() || (FlavorManager.isAnyMECFlavor() && !NativeUtil.areRCLobbyAssetsAvailable())){
                Logger.d(TAG, "DL to be discarded")
                NativeUtil.checkAndSendDLFailureEvent()
                DeepLinkRepository.clearDeepLinkData()
            }
            else {
                // The link is honored here only when no game is running and game state is not
                // being ignored; every other case goes to the else branch.
                if (!isRummyGameRunning && !ignoreGameState) {
                    Logger.d(TAG, "dl to be honored")
                    val lastActivity = applicableActivityStack[stackSize - 1]
                    val preferenceManager = PreferenceManager.getInstance(lastActivity.applicationContext)
                    // When the user is logged out nothing is done, and the link data stays in the
                    // repository.
                    if (preferenceManager.isLoggedInStatus) {
                        Logger.d(TAG, "logged In")
                        if (DynamicFeatureCommunicator.checkIfRNActivity(lastActivity) || DynamicFeatureCommunicator.checkIfPokerActivity(lastActivity)) {
                            NativeUtil.cleanUpAndUpdateValuesBeforeSwitchingToRC()
                            // Checks the raw URI, whereas the running-game branch checks the
                            // inferred URI.
                            if (DeepLinkRepository.getURI().toString().contains("poker")) {
                                val intent = DynamicFeatureCommunicator.RNIntent
                                // Plain assignment replaces any flags already on the shared
                                // RNIntent, so an existing instance is reordered to the front
                                // rather than a new one being started.
                                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                lastActivity.startActivity(intent)
                            } else {
                                val jsonObject = JSONObject()
                                jsonObject.put("initiation_point", "DeepLink")
                                SwitchToRCUtil.handleRCLifecycle(
                                    jsonObject.toString(),
                                    false,
                                    lastActivity
                                )
                            }
                        } else if (DynamicFeatureCommunicator.checkIfRCSplashActivity(
                                lastActivity
                            )
                        ) {
                            // The runtime var is compared with the enum's ordinal, so only an Int
                            // equal to the NORMAL_UPGRADE position removes the dialog; other
                            // stages or a missing value leave it open.
                            if (KrakenApplication.getRuntimeVars()["upgradeDialogState"] == RummyEnums.UpgradeDialogStage.NORMAL_UPGRADE.ordinal
                            ) {
                                NativeUtil.removeUpgradeDialog(lastActivity)
                                sendCloseUpgradeDialogEvent()
                            }
                        }
                    }
                } else {
                    Logger.d(TAG, "isRummyRunning:: " + isRummyGameRunning + " :: ignoreGameState = " + ignoreGameState);
                    try {
                        if (DeepLinkRepository.getInferredUri().toString().contains("poker")) {
                            // Unity receives {"isSuccess":true,"result":{"switchToRN":"poker"}} on
                            // the NavigationBridge channel before the native switch happens.
                            val event = RouterUtility.getSendMsgToUnityEvent(
                                EventInfo("NavigationBridge"),
                                JSONObject().put("isSuccess",true).put("result", JSONObject().put("switchToRN", "poker")).toString()
                            )
                            DynamicFeatureCommunicator.sendMessageToUnity(event)
                            KrakenApplication.updateRuntimeVar("isPokerMainApplication", true)

                            val lastActivity = applicableActivityStack[stackSize-1]
                            NativeUtil.cleanUpAndUpdateValuesBeforeSwitchingToRC()

                            val jsonObject = JSONObject()
                            jsonObject.put("initiation_point", "DeepLink")
                            val intent = DynamicFeatureCommunicator.RNIntent
                            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            intent.putExtra("isRCtoMECSwitch",true)
                            lastActivity.startActivity(intent)
                        }
                        else if (KrakenApplication.getCurrentActivity() != null && !KrakenApplication.getCurrentActivity()!!.isFinishing) {
                            Logger.d(TAG, "DLActivity in not null")
                            val unityIntentExtras = Bundle()
                            val intentExtras = Bundle()
                            // Unity gets an empty bundle nested under KEY_UNITY_BUNDLE.
                            intentExtras.putBundle("KEY_UNITY_BUNDLE", unityIntentExtras)
                            NativeUtil.launchUnity(
                                KrakenApplication.getCurrentActivity(),
                                intentExtras,
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            )
                            // The deep-link activity, if one is set, is closed after Unity has
                            // been brought forward.
                            KrakenApplication.getDeepLinkActivity()?.finish()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        else{
            Logger.d(TAG, "no DL data available")
        }

    }

    /**
     * Posts a CLOSE_UPGRADE_DIALOG event with an empty JSON payload to the splash target on the
     * app event bus.
     */
    private fun sendCloseUpgradeDialogEvent() {
        val sendMessageEvent = PGEvent(
            EventInfo("splash", "DYNAMIC_ON_BOARDING", "CLOSE_UPGRADE_DIALOG"),
            "{}", EventInfo("na", "na")
        )
        KrakenApplication.getEventBus().postEvent(sendMessageEvent)
    }

    override fun matches(uri: Uri): Boolean {
        return !BuildConfig.IS_MEC_ONLY_APP && uri.host != null && uri.host?.contains("cardroom.example") == true
    }
}
