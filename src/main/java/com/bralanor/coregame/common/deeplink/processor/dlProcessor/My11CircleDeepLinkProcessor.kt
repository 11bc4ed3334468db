/*
 * Routes an incoming deep link whose host names the fantasy-league domain into the running app.
 * matches only inspects the host. initiateFlow reads the activity stack, whether a rummy game is
 * running, the stored deep-link data and the login flag, then chooses one path: start from splash,
 * drop the link, dismiss an upgrade dialog, bring the RN lobby forward, or ask Unity to switch to
 * the MEC screen. The link data lives in DeepLinkRepository, which this class checks and clears
 * alongside NativeUtil.
 */
package com.bralanor.coregame.common.deeplink.processor.dlProcessor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.unitymodule.model.config.RummyEnums
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject

class My11CircleDeepLinkProcessor : DeepLinkProcessor() {

    /**
     * Case-sensitive substring test on the host; a URI with no host yields null and therefore
     * false, and a match stores nothing.
     */
    override fun matches(uri: Uri): Boolean {
        return uri.host?.contains("fantasy-league.example", false) == true
    }

    override fun initiateFlow() {
        Logger.d(TAG, "initiateFlow")
        val activityStack = KrakenApplication.activityStack
        val stackSize = activityStack.size
        val isRummyGameRunning = NativeUtil.isRummyGameRunning()
        // A cold start (no tracked activities and no rummy game) goes to the inherited splash
        // launch; every other path acts only while deep-link data is present.
        if (stackSize < 1 && !isRummyGameRunning) {
            Logger.d(TAG, "launchAppFromSplash")
            launchAppFromSplash()
        } else {
            if (DeepLinkRepository.isDeepLinkDataAvailable()) {
                Logger.d(TAG, "DL data available")
                // A discarded link is reported as failed and cleared from the repository.
                if (NativeUtil.isDeepLinkToBeDiscarded()) {
                    Logger.d(TAG, "discard DL")
                    NativeUtil.checkAndSendDLFailureEvent()
                    DeepLinkRepository.clearDeepLinkData()
                } else {
                    Logger.d(TAG, "honor DL")
                    val preferenceManager = PreferenceManager.getInstance(KrakenApplication.applicationContext)
                    val isLoggedInEnable = preferenceManager.isLoggedInStatus
                    // When the user is not logged in this branch does nothing and the deep-link
                    // data stays in the repository.
                    if (isLoggedInEnable) {
                        Logger.d(TAG, "loggendIn")
                        if (stackSize > 0) {
                            Logger.d(TAG, "stackSize:: $stackSize")
                            // The last stack entry is taken as the top activity, e.g. with three
                            // tracked activities index 2 is inspected.
                            val activity = activityStack[stackSize - 1]
                            if (DynamicFeatureCommunicator.checkIfRCSplashActivity(activity)) {
                                // The dialog state is kept as an enum ordinal; a missing entry is
                                // null and never equals it, so only a normal-upgrade state removes
                                // the dialog and posts the close event, and any other state leaves
                                // the splash untouched.
                                val result = KrakenApplication.runtimeVars["upgradeDialogState"]
                                if (result == RummyEnums.UpgradeDialogStage.NORMAL_UPGRADE.ordinal) {
                                    NativeUtil.removeUpgradeDialog(activity)
                                    sendCloseUpgradeDialogEvent()
                                }
                            } else {
                                // An RN top activity is reordered to the front through the lobby
                                // helper; any other top activity gets the Unity switch event
                                // instead.
                                if (DynamicFeatureCommunicator.checkIfRNActivity(activity)) {
                                    Logger.d(TAG, "topActivity is:: RNActivity")
                                    bringLobbyActivityToFront(DynamicFeatureCommunicator.RNClassName, DynamicFeatureCommunicator.RNIntent)
                                } else {
                                    Logger.d(TAG, "topActivity is:: $activity")
                                    sendMecSwitchEventToUnity()
                                }
                            }
                        } else {
                            // Reached only when the stack is empty while a rummy game runs, since
                            // an empty stack without a game took the splash path.
                            Logger.d(TAG, "stackSize is:: $stackSize < 0")
                            sendMecSwitchEventToUnity()
                        }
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
            EventInfo("splash", "DYNAMIC_ON_BOARDING", "CLOSE_UPGRADE_DIALOG"),
            "{}", EventInfo("na", "na")
        )
        KrakenApplication.eventBus.postEvent(pgEvent)
    }

    /**
     * This method will send Switch Event to Unity Client to Handle.
     * This will check whether RN assets are present or not
     */

    private fun sendMecSwitchEventToUnity() {
        // Without RN assets the user is told to retry, a non-fatal is recorded and the deep-link
        // data is cleared.
        if (NativeUtil.checkRNAssets()) {
            Log.e(TAG, "sendMecSwitchEventToUnity :: Sending Switch Event to Unity to handle...")
            val eventMecSwitch =
                PGEvent(
                    EventInfo("switchToRN", "unity_native_callback"),
                    JSONObject().apply {
                        // The result field holds a JSON string, not an object:
                        // {"isSuccess":true,"result":"{\"data\":\"MEC\"}"}.
                        put("isSuccess", true)
                        put("result", JSONObject().apply { put("data", "MEC") }.toString())
                    }.toString(),
                    EventInfo("unity_native_callback", "unity_native_callback")
                )
            KrakenApplication.eventBus.postEvent(eventMecSwitch)
        } else {
            Toast.makeText(
                KrakenApplication.applicationContext,
                "My11Circle is being downloaded. Please try later",
                Toast.LENGTH_SHORT
            ).show()
            FirebaseCrashlytics.getInstance().recordException(Throwable("MEC  launched with missing assets - handledeeplink"))
            DeepLinkRepository.clearDeepLinkData()
            // Analytics failures are caught and recorded so they cannot escape into the deep-link
            // flow.
            try {
                sendClickstreamEventForMecDeeplinkFaliure()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * This method will send analytics event for failure in MEC deeplink
     * if downloading assets is in progress
     */
    private fun sendClickstreamEventForMecDeeplinkFaliure() {
        // userId and metadata come from the PreferenceManager singleton; the object is serialised
        // before createAnalyticsPayload wraps it.
        val jsonObject = JSONObject().apply {
            put("event", "mec_download_error_on_lobby")
            put("id", "gtm.shown")
            put("url", "")
            put("userId", PreferenceManager.getInstance().userId)
            put("metadata", NativeUtil.getAnalyticsMetadata(KrakenApplication.applicationContext, PreferenceManager.getInstance().loggedInUserName)).toString()
        }
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(jsonObject.toString()))
    }

    companion object {
        const val TAG = "My11DLProcessor"
    }

    /**
     * Acts only when deepLinkActivity exists and is not finishing; otherwise it returns silently.
     */
    private fun bringLobbyActivityToFront(className: String, intentExtra: Intent) {
        Logger.d(TAG, "bringLobbyActivityToFront")
        try {
            val lobbyActivity = KrakenApplication.deepLinkActivity
            if (null != lobbyActivity) {
                if (KrakenApplication.deepLinkActivity?.isFinishing == false) {
                    val activity = KrakenApplication.deepLinkActivity
                    val unityIntentBundle = Bundle()
                    // The passed Intent is changed in place: it gains an empty bundle under
                    // KEY_UNITY_BUNDLE, and the assignment below replaces its flags with
                    // REORDER_TO_FRONT alone.
                    intentExtra.putExtra("KEY_UNITY_BUNDLE", unityIntentBundle)
                    intentExtra.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    // Unity gets the empty bundle nested inside another bundle under the same key,
                    // RN gets it directly, and any other class is started from the prepared
                    // Intent.
                    if (className == DynamicFeatureCommunicator.unityClassName) {
                        val bundle = Bundle()
                        bundle.putBundle("KEY_UNITY_BUNDLE", unityIntentBundle)
                        NativeUtil.launchUnity(activity, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    } else if (className == DynamicFeatureCommunicator.RNClassName) {
                        Logger.d(TAG, "bringLobbyActivityToFront:: RN Activity intent received M11DP")
                        NativeUtil.launchRN(activity, unityIntentBundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    } else {
                        activity?.startActivity(intentExtra)
                    }
                    Logger.d(TAG, "UnityActivity started, M11DLP")
                    // The deep-link activity is finished after the target launches, so it does not
                    // stay behind the reordered screen.
                    KrakenApplication.deepLinkActivity?.finish()
                }
            }
        } catch (ex: Exception) {
            // Any exception is only printed, and the deep-link activity is then left unfinished.
            ex.printStackTrace()
        }
    }
}
