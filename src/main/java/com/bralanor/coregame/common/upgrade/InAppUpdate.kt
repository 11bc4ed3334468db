/*
 * Runs a Google Play in-app update for the host activity and reports each stage as analytics
 * events. Building the object clears the stale-version cache, requests update info and registers
 * itself as an install-state listener. The success callback uses availability, flavor, staleness
 * and runtime variables to choose one path: start a flexible or immediate flow, prompt to install
 * an already downloaded update, or fall back to navigation and Unity messages. Play's flow result
 * comes back through onActivityResult and download progress through onStateUpdate; both share
 * currentType and two send-once flags. The host must forward onActivityResult and call onDestroy.
 */
package com.bralanor.coregame.common.upgrade

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.view.View
import android.widget.Toast

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * mParentLayout anchors the install snackbar, and mInitiationPoint ("splash", "lobby",
 * "reg_login_screen") together with isUserInitiated decides the fallback taken when no update flow
 * starts.
 */
class InAppUpdate(private val mActivity: Activity, private val mParentLayout: View, private val isUserInitiated: Boolean = false, private val mInitiationPoint: String = "") : InstallStateUpdatedListener {

    private val TAG = "InAppUpdate"
    /**
     * Makes sure ps_download_started is sent only once, even though Play reports the downloading
     * status repeatedly as progress advances.
     */
    private var downloadStartedState = false
    /**
     * Shared by onActivityResult and the pending status in onStateUpdate, so ps_click_on_update is
     * sent once, by whichever of the two arrives first.
     */
    private var clickOnUpdateEventFiredState = false
    // -1 until an update flow is started; 0 = flexible, 1 = immediate
    private var currentType :Int = -1
    /**
     * Created lazily and first used by initUpdateListener during construction, so in practice it
     * is built inside init.
     */
    private val mAppUpdateManager  by lazy {
         AppUpdateManagerFactory.create(mActivity)
    }
    /**
     * The raw string is read once; getInitialMetadataJson parses it into a fresh JSONObject on
     * every call, so keys added for one event never leak into the next.
     */
    private val initialMetadata by lazy {
        NativeUtil.getAnalyticsMetadata(mActivity, "")
    }
    /**
     * Constructing the object is enough to start the whole check, because the info request is
     * issued here and the listener is registered right after it.
     */
    init {
        initUpdateListener()
        mAppUpdateManager.registerListener(this)
    }

    /**
     * With a stored dialog time, returns true once the whole days since then reach
     * client_max_staleness_days (default 7); shown 6.9 days ago gives toDays 6, which is false.
     * With no stored time, uses Play's staleness plus one, so 6 days gives 7 ≥ 7, which is true; a
     * null staleness falls back to the ignore_client_staleness flag (default false).
     */
    private fun checkClientStalenessStatus(info: AppUpdateInfo) :Boolean {
        val lastUpdateDialogShownTime = PreferenceManager.getInstance().lastUpdateDialogShownTime
        if(lastUpdateDialogShownTime > 0) {
            val timeDiff = (System.currentTimeMillis() - lastUpdateDialogShownTime)
            Logger.e(TAG, "checkClientStalenessStatus :: Days Difference is :: ${TimeUnit.MILLISECONDS.toDays(timeDiff)}")
            return TimeUnit.MILLISECONDS.toDays(timeDiff) >= RunTimeVarsUtility.getIntRunTimeVar(
                "client_max_staleness_days", 7)
        } else {
            return if (info.clientVersionStalenessDays() == null) RunTimeVarsUtility.getBooleanRunTimeVar(
                "ignore_client_staleness", false) else info.clientVersionStalenessDays()!! + 1 >= RunTimeVarsUtility.getIntRunTimeVar(
                "client_max_staleness_days", 7)
        }
    }
    /**
     * If parsing fails, an empty object is returned. If only the put fails, the parsed metadata is
     * returned without initiation_point.
     */
    private fun getInitialMetadataJson() : JSONObject {
        var metadataJson = JSONObject()
        try {
            metadataJson = JSONObject(initialMetadata)
            metadataJson.put("initiation_point", mInitiationPoint)
        } catch (e: JSONException) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
        return metadataJson
    }

    private fun initUpdateListener() {
        Logger.e(TAG, "initUpdateListener :: Update Listner started")
        // Must run before the query, because it may zero the stored dialog time that
        // checkClientStalenessStatus reads in the success callback.
        resetUpdateCacheData()
        val appUpdateInfoTask = mAppUpdateManager.appUpdateInfo
        // Both callbacks are posted to the main thread, where the dialog, snackbar and toast they
        // may show can be created.
        appUpdateInfoTask
            .addOnSuccessListener(TaskExecutors.MAIN_THREAD) { info: AppUpdateInfo ->
                downloadStartedState = false
                clickOnUpdateEventFiredState = false
                Logger.i(TAG, "Is Flexible Update Allowed :: " + info.isUpdateTypeAllowed(0))
                Logger.i(TAG, "Is Immediate Update Allowed :: " + info.isUpdateTypeAllowed(1))
                Logger.i(TAG, "Update Priority is :: " + info.updatePriority())
                Logger.i(TAG, "clientVersionStalenessDays :: " + info.clientVersionStalenessDays())
                Logger.i(TAG, "App Update Availability :: " + info.updateAvailability())
                Logger.i(TAG, "Client Staleness Date in ZK :: " + RunTimeVarsUtility.getIntRunTimeVar("client_max_staleness_days", 7))
                Logger.i(TAG, "IgnoreClientStaleness in ZK :: " + RunTimeVarsUtility.getBooleanRunTimeVar("ignore_client_staleness",
                    false))
                Logger.i(TAG, "checkClientStalenessStatus is ::" + checkClientStalenessStatus(info))
                // availability 2: update available
                if (info.updateAvailability() == 2 && ((FlavorManager.isRCPlaystoreFlavor() && checkClientStalenessStatus(info)) || FlavorManager.isReveriePlaystoreFlavor())) {
                    val stringRunTimeVar = RunTimeVarsUtility.getStringRunTimeVar(
                        "update_type", "flexible")
                    // An update_type value other than "immediate" or "flexible" starts nothing and
                    // posts no navigation event.
                    when (stringRunTimeVar) {
                        "immediate" -> {
                            startUpdate(info, 1)
                            Logger.e(TAG,"onSuccess :: Starting Immediate Update when user's staleness is more than required period...")
                        }
                        "flexible" -> if (mInitiationPoint.equals("splash", ignoreCase = true) || mInitiationPoint.equals("lobby", true)) {
                            startUpdate(info, 0)
                            Logger.e(TAG,"onSuccess :: Starting Flexible Update when user's staleness is more than required period...")
                        } else sendDecideUserNavigationEvent()
                    }
                } else if (info.installStatus() == 11) {
                    // install status 11: downloaded
                    var eventUrl = ""
                    var updateType = ""
                    when (currentType) {
                        0 -> {
                            eventUrl = "Flexibledownloaded"
                            updateType = "flexible"
                        }

                        1 -> {
                            eventUrl = "Immediatedownloaded"
                            updateType = "immediate"
                        }
                    }
                    sendUpdateBIEvents(
                        "ps_download_complete",
                        "ps_download_complete", eventUrl, updateType)
                    if (mInitiationPoint.equals("reg_login_screen", ignoreCase = true)) {
                        popupSnackBarForCompleteUpdate()
                    } else popUpAlertDialog()
                } else {
                    // With no update to start, the registration screen carries on navigating. A
                    // lobby check started by the user instead tells Unity there is no update, with
                    // the result carried as a JSON string nested inside the payload.
                    if (mInitiationPoint.equals("reg_login_screen", ignoreCase = true)) sendDecideUserNavigationEvent()
                    if (mInitiationPoint.equals("lobby", ignoreCase = true) && isUserInitiated) {
                        val fallbackData = JSONObject().apply {
                            put("isSuccess", true)
                            put("result", JSONObject().apply { put("message", "Some other error") }.toString())
                        }.toString()
                        DynamicFeatureCommunicator.sendMessageToUnity(PGEvent(EventInfo("noUpdateAvailable"), fallbackData, EventInfo("na", "unity_native_callback")))
                    }
                }
            }
        appUpdateInfoTask
            .addOnFailureListener(TaskExecutors.MAIN_THREAD) { e ->
                Logger.i(TAG, "onFailure :: " + e.message)
                // When the info request fails, the registration screen still navigates onward. The
                // toast appears only for user-started checks while a Unity activity is hosting.
                if (mInitiationPoint.equals("reg_login_screen", ignoreCase = true)) sendDecideUserNavigationEvent()
                if (DynamicFeatureCommunicator.checkIfActivityUnity(mActivity) && isUserInitiated) {
                    val lobbyMsg = "Sorry, we couldn't update the app. Please try again"
                    val spannedLobbyMsg = SpannableString(lobbyMsg)
                    spannedLobbyMsg.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, lobbyMsg.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    Toast.makeText(mActivity, spannedLobbyMsg, Toast.LENGTH_LONG).show()
                }
            }
    }

    /**
     * Choosing Install calls completeUpdate to apply the downloaded update. Dismissing the dialog
     * leaves the update downloaded, and it is offered again on the next check through the
     * downloaded branch.
     */
    private fun popUpAlertDialog() {
        val builder = AlertDialog.Builder(mActivity)
        builder.setCancelable(true)
        builder.setMessage("The upgrade is downloaded. Please click Install to update your app!")
        builder.setPositiveButton("Install") { dialog, _ ->
            sendUpdateBIEvents(
                "ps_click_on_install",
                "ps_click_on_install_for_update",
                "update_started",
                "flexible")
            mAppUpdateManager.completeUpdate()
            dialog.cancel()
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * The snackbar stays up until its action is used. The action text is recolored by reaching
     * into the snackbar's first child, which is cast to SnackbarContentLayout.
     */
    private fun popupSnackBarForCompleteUpdate() {
        val snackbar = Snackbar.make(mParentLayout, "New app is ready!", Snackbar.LENGTH_INDEFINITE)
        val snackbarActionColor = mActivity.resources.getColor(R.color.perm_text_color_red)
        val contentLayout = (snackbar.view as android.view.ViewGroup).getChildAt(0) as SnackbarContentLayout
        contentLayout.actionView.setTextColor(snackbarActionColor)
        snackbar.setAction("Install") {
            sendUpdateBIEvents(
                "ps_click_on_install",
                "ps_click_on_install_for_update",
                "update_started",
                "flexible"
            )
            mAppUpdateManager.completeUpdate()
        }
        snackbar.show()
    }

    /**
     * When the cached version name differs from this constant, the stored dialog time is cleared,
     * so staleness falls back to Play's staleness days. The new name is then cached, so the reset
     * happens only once per change.
     */
    private fun resetUpdateCacheData() {
        val currentVersionName = "400.28"
        if (PreferenceManager.getInstance().lastCachedVersionName != currentVersionName) {
            PreferenceManager.getInstance().saveLastUpdateDialogShownTime(0)
            PreferenceManager.getInstance().setLastCachedVersionName(currentVersionName)
        }
    }

    /**
     * Posted whenever no update flow takes over the screen, so that splash or onboarding can carry
     * on navigating.
     */
    private fun sendDecideUserNavigationEvent() {
        Logger.e(TAG,"sendDecideUserNavigationEvent :: Sending User Navigation...")
        KrakenApplication.getEventBus().postEvent(PGEvent(EventInfo("splash_user_navigation", "DYNAMIC_ON_BOARDING"), "{}", EventInfo("na", "na")))
    }

    /**
     * All tracking passes through here. While currentType is -1, that is before startUpdate has
     * launched a flow, the event is logged to Crashlytics instead of being tracked.
     */
    private fun sendUpdateBIEvents(eventName: String, eventId: String,
                                   eventUrl: String, updateType: String) {
        if(currentType == -1) {
            Logger.e(TAG, "sendBIEvents :: Current Type is InAppUpdate class is -1 and still some event is fired. EventName :: $eventName EventId :: $eventId Event Url :: $eventUrl :: Update Type :: $updateType")
            CrashlyticsUtility.logException(
                Exception("Current Type is InAppUpdate class is -1 and still some event is fired. EventName :: $eventName EventId :: $eventId Event Url :: $eventUrl :: Update Type :: $updateType"));
            return;
        }
        var metaData: String? = null
        // Any updateType other than "flexible", including "" and "Unknown", is tagged as immediate
        // in the metadata.
        if(updateType == "flexible") {
            metaData = updateMetadataJsonUpgradeType(getInitialMetadataJson(), "flexible").toString()
        } else {
            metaData = updateMetadataJsonUpgradeType(getInitialMetadataJson(), "immediate").toString();
        }
        NativeUtil.trackEvents(eventName, eventId, eventUrl, metaData);
        Logger.i(TAG, "sendUpdateBIEvents :: BI Event Fired - Current Type :: $currentType EventName :: $eventName EventId :: $eventId Event Url :: $eventUrl MetaData :: $metaData")
    }

    /**
     * The parameter shadows the field. The field is set only after startUpdateFlowForResult
     * returns without throwing, so every event sent before that point is dropped by
     * sendUpdateBIEvents.
     */
    private fun startUpdate(appUpdateInfo: AppUpdateInfo, currentType: Int) {
        try {
            mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, currentType, mActivity, 11)
            this.currentType = currentType;
            var eventName = "Unknown";
            when(currentType) {
                0 -> eventName = "ps_flexible_update_popup_shown";
                1 -> eventName = "ps_immediate_update_popup_shown";
            }
            sendUpdateBIEvents(eventName,"ps_update_message_shown",
                "update_started", if(currentType == 0) "flexible" else "immediate");
            // Restarts the staleness window: for the next seven days by default,
            // checkClientStalenessStatus returns false and the RC flavor shows no prompt.
            PreferenceManager.getInstance().saveLastUpdateDialogShownTime(System.currentTimeMillis());
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
            // If the launch fails, the type goes back to -1 so later events are not tagged. Splash
            // and the registration screen then navigate onward.
            this.currentType = -1;
            if (DynamicFeatureCommunicator.checkIfRCSplashActivity(mActivity) || mInitiationPoint.equals("reg_login_screen", ignoreCase = true)) sendDecideUserNavigationEvent()
        }
    }

    /**
     * Changes the given object in place and returns that same object.
     */
    private fun updateMetadataJsonUpgradeType(jsonObject: JSONObject, expUpgradeType: String) : JSONObject {
        try {
            jsonObject.put("type_of_upgrade", expUpgradeType)
        } catch (ex: java.lang.Exception){
            ex.printStackTrace()
            CrashlyticsUtility.logException(ex)
        }
        return jsonObject
    }
    /**
     * Handles only request code 11, the code startUpdate passes to Play. A RESULT_OK sends the
     * accept event unless onStateUpdate has already sent it, and RESULT_CANCELED sends the cancel
     * event.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Logger.d(TAG, "onActivityResult(): RESULT_CODE = $resultCode")
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                if (!clickOnUpdateEventFiredState) {
                    clickOnUpdateEventFiredState = true;
                    var eventUrl = "";
                    var updateType = "";
                    if (currentType == 0) {
                        eventUrl = "flexibleUpdateAccepted";
                        updateType = "flexible";
                    } else if (currentType == 1) {
                        eventUrl = "immediateUpdateAccepted";
                        updateType = "immediate";
                    }
                    sendUpdateBIEvents(
                        "ps_click_on_update",
                        "ps_click_on_update",
                        eventUrl,
                        updateType
                    );
                }
            } else if(resultCode == Activity.RESULT_CANCELED) {
                var eventUrl  = "Unknown";
                var updateType = "Unknown";
                if(currentType == 0) {
                   eventUrl = "FlexibleUpdateCancelled";
                   updateType = "flexible";
                } else if (currentType == 1) {
                  eventUrl = "ImmediateUpdateCancelled";
                  updateType = "immediate";
                }
                sendUpdateBIEvents("ps_update_cancelled",
                    "ps_update_cancelled",
                    eventUrl, updateType);
            }
            // Any result other than OK, whether cancelled or failed, lets the splash activity
            // continue navigating.
            if (resultCode != Activity.RESULT_OK) {
                if (DynamicFeatureCommunicator.checkIfRCSplashActivity(mActivity)) {
                    sendDecideUserNavigationEvent()
                } //Sending event to splash flow
            }
        }
    }

    /**
     * Undoes the registerListener in init. The listener also removes itself once Play reports the
     * installed status.
     */
    fun onDestroy() {
        mAppUpdateManager.unregisterListener(this)
    }

    // Install status values: 1 pending, 2 downloading, 3 installing, 4 installed, 11 downloaded
    override fun onStateUpdate(state: InstallState) {
        Logger.e(TAG, "onStateUpdate ::  Download Update Status :: $state")
        if (state.installStatus() == 1 && !clickOnUpdateEventFiredState) {
            clickOnUpdateEventFiredState = true
            if (currentType == 0)
                sendUpdateBIEvents("ps_click_on_update",
                    "ps_click_on_update",
                    "flexibleUpdateAccepted",
                    "flexible"
                )
            else if (currentType == 1)
                sendUpdateBIEvents("ps_click_on_update",
                    "ps_click_on_update",
                    "immediateUpdateAccepted",
                    "immediate"
                )
        } else if (state.installStatus() == 2 && !downloadStartedState) {
            downloadStartedState = true
            var updateType = "";
            if(currentType == 0) {
                updateType = "flexible";
            } else if(currentType == 1) {
                updateType = "immediate";
            }
            sendUpdateBIEvents("ps_download_started",
                "ps_download_started",
                "download started",
                updateType);
        } else if (state.installStatus() == 11) {
            var eventUrl = ""
            var updateType = "immediate";
            if (currentType == 0) {
               eventUrl = "Flexibledownloaded";
               updateType = "flexible";
            } else if(currentType == 1) {
                eventUrl = "Immediatedownloaded"
            }
            sendUpdateBIEvents(
                "ps_download_complete", "ps_download_complete",
                eventUrl, updateType);
            // Only a flexible download started on the registration screen shows the snackbar;
            // every other download shows the dialog.
            if (currentType == 0 && mInitiationPoint.equals("reg_login_screen", ignoreCase = true)) {
                popupSnackBarForCompleteUpdate()
            } else popUpAlertDialog()
        } else if (state.installStatus() == 3) {
            var updateType = "";
            if(currentType == 0) {
               updateType = "flexible";
            } else if(currentType == 1) {
               updateType = "immediate";
            }
            sendUpdateBIEvents(
                "ps_click_on_install", "ps_click_on_install_for_update",
                "install_started", updateType
            )
        } else if (state.installStatus() == 4) {
            var updateType = "";
            if(currentType == 0) {
                updateType = "flexible";
            } else if(currentType == 1) {
                updateType = "immediate";
            }
            sendUpdateBIEvents(
                "ps_installation_complete", "ps_installation_complete_for_update",
                "update_started", updateType
            )
            // No further status updates are expected after installation, so the listener is
            // removed here as well as in onDestroy.
            mAppUpdateManager.unregisterListener(this)
        }
    }
}
