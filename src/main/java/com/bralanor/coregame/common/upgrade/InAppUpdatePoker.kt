/*
 * Checks Google Play for a newer app version as soon as it is constructed. It picks an immediate
 * or flexible update flow from the update's availability, priority and staleness, and reports each
 * step as a "clickStreamData" analytics event. The init block queries the AppUpdateManager and
 * registers this object as an install-state listener. The success callback chooses a flow, and
 * startUpdate launches it and records currentType. The host activity must forward onActivityResult
 * so the user's accept or cancel is logged against that type, and onStateUpdate follows download
 * and install progress, offering a snackbar or dialog to finish a downloaded update. Hosts call
 * onDestroy to unregister the listener.
 */
package com.bralanor.coregame.common.upgrade

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AlignmentSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

/**
 * Hosts the update check for one screen. parentActivity launches the Play flow and shows dialogs
 * and toasts, and parentLayout anchors the snackbar. isUserInitiated only decides whether a failed
 * query shows a toast. initiationPoint is written into every event's metadata, and the value
 * "lobby" also brackets the query with loading events.
 */
class InAppUpdatePoker(
    private var parentActivity: Activity,
    private val parentLayout: View,
    private val isUserInitiated: Boolean,
    private val initiationPoint: String
) :
    InstallStateUpdatedListener {

    /**
     * FLEXIBLE and IMMEDIATE are the strings written to type_of_upgrade in event metadata; they
     * are not the AppUpdateType ints used to launch flows.
     */
    private val FLEXIBLE = "flexible"
    /**
     * An available update whose priority equals exactly 5 takes the immediate flow; any other
     * priority falls through to the staleness and flexible checks.
     */
    private val IMMEDIATE_PRIORITY = 5
    private val IMMEDIATE = "immediate"
    private val gson = Gson()
    /**
     * Nullable, so every use below is guarded. Property initializers run before the init block
     * because they are declared above it, so the manager exists when initUpdateListener runs.
     */
    private val mAppUpdateManager: AppUpdateManager? = AppUpdateManagerFactory.create(parentActivity)
    /**
     * Captured once at construction; getInitialMetadataJson re-parses this same string for every
     * event, so later metadata changes never reach these payloads.
     */
    private val initialMetadata = NativeUtil.getAnalyticsMetadata(parentActivity.baseContext, "")

    /**
     * Type of the last flow passed to startUpdate, used to tag result and install-state events. It
     * is public and writable, and starts at 0 until startUpdate assigns it.
     */
    var currentType = 0

    companion object {
        /**
         * Compared with >=, so an update that is 6 days stale falls through to the flexible
         * branch, while one that is 7 days stale is forced to the immediate flow when immediate is
         * allowed.
         */
        const val MAX_DAY_FOR_UPDATE = 7
        /**
         * Request code handed to startUpdateFlowForResult; onActivityResult ignores any result
         * that does not carry it.
         */
        private const val RC_APP_UPDATE = 11
        private const val TAG = "InAppUpdate"
    }

    /**
     * Serializes the metadata object to a string and passes it, with the event name, action and
     * label, through AnalyticsUtil. The result is the payload string every sendAnalyticsEvent call
     * in this class sends.
     */
    private fun getAnalyticsAppUpdatePayload(
        metadataJson: JSONObject,
        eventName: String,
        eventAction: String,
        eventLabel: String
    ): String {
        val metadata = metadataJson.toString()
        val analyticsData = AnalyticsUtil.generateAnalyticsEventData(
            eventName,
            eventAction,
            metadata,
            eventLabel
        )
        return AnalyticsUtil.createAnalyticsPayload(analyticsData)
    }

    /**
     * Makes ps_download_started fire once per download even if DOWNLOADING is reported several
     * times. It is reset to false whenever fresh update info arrives.
     */
    private var downloadStartedState: Boolean = false

    /**
     * The listener registered here stays registered until onDestroy or an INSTALLED state, so
     * install states from any flow this object starts reach onStateUpdate.
     */
    init {
        initUpdateListener()
        mAppUpdateManager?.registerListener(this)
    }

    /**
     * Builds a new object on each call, so events never share or accumulate fields. If
     * initialMetadata does not parse, the exception skips the put and an empty object is returned
     * without initiation_point, yet the event is still sent.
     */
    private fun getInitialMetadataJson(): JSONObject {
        var metadataJson = JSONObject()
        try {
            metadataJson = JSONObject(initialMetadata)
            metadataJson.put("initiation_point", initiationPoint)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return metadataJson
    }

    /**
     * Runs the update-info query asynchronously and chooses an action in the success callback,
     * where the first matching branch wins. Example: UPDATE_AVAILABLE with priority 3, staleness
     * 10 days and immediate allowed skips branch two and takes branch three (immediate). With
     * priority 3, null staleness and only flexible allowed, it reaches branch four (flexible).
     */
    private fun initUpdateListener() {
        // The startLoading sent here is paired with a stopLoading in both the success and the
        // failure callback, so a "lobby" caller is never left loading.
        if(initiationPoint=="lobby") {
            sendLoadingEvent("startLoading")
        }
        val appUpdateInfoTask = mAppUpdateManager?.appUpdateInfo
        if (appUpdateInfoTask != null) {
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                downloadStartedState=false
                if(initiationPoint=="lobby") {
                    sendLoadingEvent("stopLoading")
                }
                Log.i(TAG, "checkGooglePlayAppUpdate: ${appUpdateInfo.installStatus()}")
                // When Play reports an update already in progress and immediate is allowed, the
                // immediate flow is started again for it, regardless of priority or staleness.
                if ((appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) &&
                    appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                ) {
                    startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE)
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.updatePriority() == IMMEDIATE_PRIORITY &&
                    (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                ) {
                    startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE)
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    // an update that has been available for MAX_DAY_FOR_UPDATE days or more is forced
                    appUpdateInfo.clientVersionStalenessDays() != null &&
                    (appUpdateInfo.clientVersionStalenessDays() ?: 0) >= MAX_DAY_FOR_UPDATE &&
                    (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                ) {
                    startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE)
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    startUpdate(appUpdateInfo, AppUpdateType.FLEXIBLE)
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {

                    // Reached when no update is offered but an earlier download has finished and
                    // not been installed. It is always tagged as flexible and then offered for
                    // install.
                    val metadataJson = getInitialMetadataJson()
                    val metadata = updateMetadataJsonUpgradeType(metadataJson, FLEXIBLE)
                    AnalyticsUtil.sendAnalyticsEvent(
                        "clickStreamData",
                        getAnalyticsAppUpdatePayload(
                            metadata,
                            "ps_download_complete",
                            "ps_download_complete",
                            "Flexibledownloaded"
                        ),
                        "",
                        ""

                    )
                    Log.d(
                        "PLAYSTORE_BI",
                        "FIRED ps_download_complete $currentType"
                    )
                    // The RC splash screen gets a snackbar anchored on parentLayout; every other
                    // activity gets an alert dialog.
                    if (DynamicFeatureCommunicator.checkIfRCSplashActivity(parentActivity)) {
                        popupSnackbarForCompleteUpdate()
                    } else {
                        popUpAlertDialog(parentActivity)
                    }
                } else {
                    // No update is offered or no allowed flow matches. Only the RC splash screen
                    // is released to continue navigation; other screens get no visible result.
                    Log.e(TAG, "checkForAppUpdateAvailability: something else")
                    if (DynamicFeatureCommunicator.checkIfRCSplashActivity(parentActivity)) {
                        sendCloseUpgradeDialogEvent()
                    }
                }
            }
            appUpdateInfoTask.addOnFailureListener(
                { e ->
                    if(initiationPoint=="lobby") {
                        sendLoadingEvent("stopLoading")
                    }
                    Log.i(TAG, "onFailure: ${e.message}")
                    Log.i(TAG, "isUserInitiated: $isUserInitiated")
                    // The failure toast is shown only for a user-initiated check on the Unity
                    // activity. The RC splash screen is told to continue navigation.
                    if (DynamicFeatureCommunicator.checkIfRCSplashActivity(parentActivity)) {
                        sendCloseUpgradeDialogEvent()
                    }
                    if (DynamicFeatureCommunicator.checkIfActivityUnity(parentActivity)) {
                        if (isUserInitiated) {
                            // The toast text is the download_update_failure string, center-aligned
                            // through an AlignmentSpan.
                            val title: String =
                                parentActivity.resources.getString(com.bralanor.coregame.R.string.download_update_failure)
                            val spannableString = SpannableString(title)
                            spannableString.setSpan(
                                AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
                                title.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            Toast.makeText(
                                parentActivity,
                                spannableString,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            )
        }
    }

    /**
     * The Install button logs ps_click_on_install and then calls completeUpdate to install the
     * downloaded update. Dismissing the dialog leaves the download pending, so the next
     * construction reaches the DOWNLOADED branch and offers it again.
     */
    private fun popUpAlertDialog(context: Context) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setMessage("The upgrade is downloaded. Please click Install to update your app!")
        alertDialogBuilder.setPositiveButton("Install") { dialog, _ ->
            if (mAppUpdateManager != null) {
                val metadataJson = getInitialMetadataJson()
                // The return value is not needed: the put mutates metadataJson in place, so the
                // payload below already carries type_of_upgrade.
                updateMetadataJsonUpgradeType(metadataJson, FLEXIBLE)
                AnalyticsUtil.sendAnalyticsEvent(
                    "clickStreamData",
                    getAnalyticsAppUpdatePayload(
                        metadataJson,
                        "ps_click_on_install",
                        "ps_click_on_install_for_update",
                        "update_started"
                    ),
                    "",
                    ""

                )
                Log.d("PLAYSTORE_BI", "ps_click_on_install for $currentType")

                mAppUpdateManager.completeUpdate()
            }
            dialog.cancel()
        }
        alertDialogBuilder.setCancelable(true)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.setCancelable(true)
        alertDialog.show()
    }

    /**
     * The snackbar is indefinite, so it stays until Install is tapped or it is dismissed. Its
     * action text is recolored by reading the snackbar view's first child as
     * SnackbarContentLayout, a cast that depends on the layout the material library builds.
     */
    private fun popupSnackbarForCompleteUpdate() {
        val snackBarInstaller = Snackbar.make(
            parentLayout,
            "New app is ready!",
            Snackbar.LENGTH_INDEFINITE
        )
        snackBarInstaller.setAction("Install") {
            val metadataJson = getInitialMetadataJson()
            updateMetadataJsonUpgradeType(metadataJson, FLEXIBLE)
            AnalyticsUtil.sendAnalyticsEvent(
                "clickStreamData",
                getAnalyticsAppUpdatePayload(
                    metadataJson,
                    "ps_click_on_install",
                    "ps_click_on_install_for_update",
                    "update_started"
                ),
                "",
                ""

            )
            Log.d("PLAYSTORE_BI", "ps_click_on_install for $currentType")

            // The analytics event is sent before this check, so a click is logged even when there
            // is no manager to complete the update.
            if (mAppUpdateManager != null) {
                mAppUpdateManager.completeUpdate()
            }
        }
        ((snackBarInstaller.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView
            .setTextColor(
                parentActivity.resources.getColor(com.bralanor.coregame.R.color.perm_text_color_red)
            )
        snackBarInstaller.show()
    }

    /**
     * Mutates and returns the same object, so callers may use either the argument or the result. A
     * failed put is recorded to Crashlytics and the object is returned unchanged.
     */
    private fun updateMetadataJsonUpgradeType(
        jsonObject: JSONObject,
        upgradeType: String
    ): JSONObject {
        try {
            jsonObject.put("type_of_upgrade", upgradeType)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return jsonObject
    }

    /**
     * Posts a PGEvent on the application event bus that asks the splash flow to decide its
     * navigation, with an empty "{}" state. It is called when no update flow will hold the splash
     * screen: no usable update, a failed query or a failed launch.
     */
    private fun sendCloseUpgradeDialogEvent() {
        val eventId = EventInfo(
            "splash",
            "DYNAMIC_ON_BOARDING",
            "METADATA_SPLASH_DECIDE_NAVIGATION",
            ""
        )
        val initialState = "{}"
        val event = PGEvent(eventId, initialState, EventInfo("na", "na", "", ""))
        KrakenApplication.eventBus.postEvent(event)
    }

    /**
     * Serializes the status event and its metadata event with Gson and passes both to the Unity
     * bridge. Callers here only send "startLoading" and "stopLoading".
     */
    private fun sendLoadingEvent(status: String) {
        val unityEvent = EventInfo(status, "unity_native_callback", "", "")
        val metadataJsonUnityEvent = EventInfo("na", "unity_native_callback", "", "")
        val metadataJson = gson.toJson(unityEvent)
        val metadataUnityJson = gson.toJson(metadataJsonUnityEvent)
        DynamicFeatureCommunicator.requestUnityBridge(metadataJson, "", metadataUnityJson)
    }

    /**
     * The "popup shown" event is sent before the flow is launched, so it is logged even if the
     * launch then fails. currentType is assigned after the try in every case, so later results and
     * install states are tagged with this type.
     */
    private fun startUpdate(appUpdateInfo: AppUpdateInfo, updateType: Int) {
        try {
            val metadataJson = getInitialMetadataJson()
            when (updateType) {
                AppUpdateType.FLEXIBLE -> {

                    val metadata = updateMetadataJsonUpgradeType(metadataJson, FLEXIBLE)
                    AnalyticsUtil.sendAnalyticsEvent(
                        "clickStreamData",
                        getAnalyticsAppUpdatePayload(
                            metadata,
                            "ps_flexible_update_popup_shown",
                            "ps_update_message_shown",
                            "update_started"
                        ),
                        "",
                        ""

                    )
                    Log.d(
                        "PLAYSTORE_BI",
                        "FIRED ps_flexible_update_popup_shown"
                    )
                }

                AppUpdateType.IMMEDIATE -> {
                    val metadata = updateMetadataJsonUpgradeType(metadataJson, IMMEDIATE)
                    AnalyticsUtil.sendAnalyticsEvent(
                        "clickStreamData",
                        getAnalyticsAppUpdatePayload(
                            metadata,
                            "ps_immediate_update_popup_shown",
                            "ps_update_message_shown",
                            "update_started"
                        ),
                        "",
                        ""

                    )
                    Log.d(
                        "PLAYSTORE_BI",
                        "FIRED ps_immediate_update_popup_shown"
                    )
                }
            }
            // The flow's result comes back to parentActivity's onActivityResult with request code
            // 11, which the host must forward to this class's onActivityResult.
            if (mAppUpdateManager != null) {
                mAppUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateType,
                    parentActivity,
                    RC_APP_UPDATE
                )
            }
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
            // A failed launch on the RC splash screen releases it, so navigation is not blocked
            // waiting for a flow that never opened.
            if (DynamicFeatureCommunicator.checkIfRCSplashActivity(parentActivity)) sendCloseUpgradeDialogEvent()
        }
        currentType = updateType
    }

    /**
     * Logs the user's response to a flow started by startUpdate. RESULT_OK and RESULT_CANCELED are
     * tagged by currentType; for example, a cancelled immediate flow sends ps_update_cancelled
     * with the label ImmediateUpdateCancelled. Other result codes, and a currentType matching
     * neither type, only produce the first log line.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        Log.d("PLAYSTORE_BI", "onActivityResult(): RESULT_CODE = $resultCode")
        if (requestCode == RC_APP_UPDATE) {
            val metadataJson = getInitialMetadataJson()
            when (resultCode) {
                Activity.RESULT_OK -> if (currentType == AppUpdateType.FLEXIBLE) {
                    updateMetadataJsonUpgradeType(metadataJson, FLEXIBLE)
                    AnalyticsUtil.sendAnalyticsEvent(
                        "clickStreamData",
                        getAnalyticsAppUpdatePayload(
                            metadataJson,
                            "ps_click_on_update",
                            "ps_click_on_update",
                            "flexibleUpdateAccepted"
                        ),
                        "",
                        ""

                    )
                    Log.d("PLAYSTORE_BI", "FIRED ps_click_on_update FLEXIBLE")
                } else if (currentType == AppUpdateType.IMMEDIATE) {
                    updateMetadataJsonUpgradeType(metadataJson, IMMEDIATE)
                    AnalyticsUtil.sendAnalyticsEvent(
                        "clickStreamData",
                        getAnalyticsAppUpdatePayload(metadataJson, "ps_click_on_update", "ps_click_on_update", "immediateUpdateAccepted"),
                        "",
                        ""

                    )
                    Log.d(
                        "PLAYSTORE_BI",
                        "FIRED ps_click_on_update IMMEDIATE"
                    )
                }
                Activity.RESULT_CANCELED -> if (currentType == AppUpdateType.FLEXIBLE) {
                    updateMetadataJsonUpgradeType(metadataJson, FLEXIBLE)
                    AnalyticsUtil.sendAnalyticsEvent(
                        "clickStreamData",
                        getAnalyticsAppUpdatePayload(metadataJson, "ps_update_cancelled", "ps_update_cancelled", "FlexibleUpdateCancelled"),
                        "",
                        ""

                    )
                    Log.d("PLAYSTORE_BI", "FIRED ps_update_cancelled FLEXIBLE")
                } else if (currentType == AppUpdateType.IMMEDIATE) {
                    updateMetadataJsonUpgradeType(metadataJson, IMMEDIATE)
                    AnalyticsUtil.sendAnalyticsEvent(
                        "clickStreamData",
                        getAnalyticsAppUpdatePayload(metadataJson, "ps_update_cancelled", "ps_update_cancelled", "ImmediateUpdateCancelled"),
                        "",
                        ""

                    )
                    Log.d("PLAYSTORE_BI", "FIRED ps_update_cancelled IMMEDIATE")
                }
            }
        }
    }

    /**
     * Hosts should call this when the screen is destroyed, so the update manager does not keep
     * calling back into this object and its activity.
     */
    fun onDestroy() {
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(this)
        }
    }

    /**
     * Maps Play install states to analytics events and install prompts. For downloading,
     * installing and installed, type_of_upgrade is added only when currentType matches a known
     * type; otherwise the event goes out without it.
     */
    override fun onStateUpdate(installState: InstallState) {
        // Only the first DOWNLOADING report after a query passes this guard; later reports for the
        // same download fall through to the final else, because their status matches none of the
        // other branches.
        if (installState.installStatus() == InstallStatus.DOWNLOADING && !downloadStartedState) {
            downloadStartedState = true
            var metadataJson = getInitialMetadataJson()
            if(currentType == AppUpdateType.FLEXIBLE){
                metadataJson = updateMetadataJsonUpgradeType(metadataJson, FLEXIBLE)
            } else if(currentType == AppUpdateType.IMMEDIATE){
                metadataJson = updateMetadataJsonUpgradeType(metadataJson, IMMEDIATE)
            }
            AnalyticsUtil.sendAnalyticsEvent(
                "clickStreamData",
                getAnalyticsAppUpdatePayload(
                    metadataJson, "ps_download_started", "ps_download_started", "download started"
                ),
                "",
                ""
            )
            Log.d("PLAYSTORE_BI", "ps_download_started for $currentType")

        } else if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            // This path tests the activity's local class name for "Splash", case-sensitively,
            // while the update-info callback uses checkIfRCSplashActivity for the same choice.
            if (parentActivity.localClassName.contains("Splash", false)) {
                popupSnackbarForCompleteUpdate()
            }
            else if (parentActivity.localClassName.contains("Splash", false)) {
                popupSnackbarForCompleteUpdate()
            }
            else {
                popUpAlertDialog(parentActivity)
            }
        } else if (installState.installStatus() == InstallStatus.INSTALLING) {
            // Reported once installation begins, whether from the dialog, the snackbar or Play
            // itself. The event reuses the ps_click_on_install name with the label
            // install_started.
            var metadataJson = getInitialMetadataJson()
            if(currentType == AppUpdateType.FLEXIBLE){
                metadataJson = updateMetadataJsonUpgradeType(metadataJson, FLEXIBLE)
            } else if(currentType == AppUpdateType.IMMEDIATE){
                metadataJson = updateMetadataJsonUpgradeType(metadataJson, IMMEDIATE)
            }
            AnalyticsUtil.sendAnalyticsEvent(
                "clickStreamData",
                getAnalyticsAppUpdatePayload(
                    metadataJson,
                    "ps_click_on_install",
                    "ps_click_on_install_for_update",
                    "install_started"
                ),
                "",
                ""
            )
            Log.d("PLAYSTORE_BI", "ps_click_on_install for $currentType")

        } else if (installState.installStatus() == InstallStatus.INSTALLED) {
            // The event is sent before unregistering, and no state after INSTALLED is handled by
            // this object.
            var metadataJson = getInitialMetadataJson()
            if(currentType == AppUpdateType.FLEXIBLE){
                metadataJson = updateMetadataJsonUpgradeType(metadataJson, FLEXIBLE)
            } else if(currentType == AppUpdateType.IMMEDIATE){
                metadataJson = updateMetadataJsonUpgradeType(metadataJson, IMMEDIATE)
            }
            AnalyticsUtil.sendAnalyticsEvent(
                "clickStreamData",
                getAnalyticsAppUpdatePayload(
                    metadataJson,
                    "ps_installation_complete",
                    "ps_installation_complete_for_update",
                    "update_started"
                ),
                "",
                ""

            )
            Log.d("PLAYSTORE_BI", "ps_installation_complete for $currentType")

            if (mAppUpdateManager != null) {
                mAppUpdateManager.unregisterListener(this)
            }
        } else {
            // Every other status, including pending, failed, canceled and repeated DOWNLOADING, is
            // only logged.
            Log.i(TAG, "InstallStateUpdatedListener: state: " + installState.installStatus())
        }
    }

}
