/*
 * Routes in-app update events: it asks for an APK download, follows the download's status
 * callbacks, and then launches the package installer. START_DOWNLOAD and a granted
 * START_DOWNLOAD_PERMISSION both go through generateDownloadUpdateEvent. That method sends an
 * immediate success result to the caller. It then returns a "download" request whose callback is
 * named START_DOWNLOAD_SUCCESS. Each later START_DOWNLOAD_SUCCESS event is checked for failure,
 * completion or progress; on completion the file path is stored in the companion's updatePath and
 * startInstall runs. INSTALL_DOWNLOADED_APK reuses that companion state, and the runtime flag
 * isDownloadInProgress is set true when a request is built and false on every
 * START_DOWNLOAD_SUCCESS event.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.startdownload

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.utility.ApkInstaller
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each route call overwrites globalCommInterface, and downloadFileName keeps the last non-blank
 * apkName seen by this instance across calls.
 */
class StartDownloadComplexEventRouter : ComplexEventRouter {

    companion object {
        const val KEY_ANALYTICS_PAYLOAD = "analyticsPayload"
        const val KEY_DOWNLOAD_PAYLOAD = "downloadPayload"
        const val SOURCE_LANDING_PAGE = "LANDING_PAGE"
        const val TAG = "StartDownload_Router"
        /**
         * Event names this router declares; route dispatches on pgEvent.eventData.name.
         */
        val supportedEvents: List<String> =
            listOf(
                "START_DOWNLOAD",
                "START_DOWNLOAD_PERMISSION",
                "START_DOWNLOAD_SUCCESS",
                "INSTALL_DOWNLOADED_APK",
                "START_DOWNLOAD_INSTALL_PERMISSION"
            )

        /**
         * Path of the last completed download, held in the companion so it is shared by every
         * instance; written by the START_DOWNLOAD_SUCCESS branch and read by
         * INSTALL_DOWNLOADED_APK.
         */
        var updatePath: String? = null

        /**
         * Event whose metaData carries the upgradeData used when saving install details;
         * startInstall replaces it each time it gets a non-empty path.
         */
        var pgeventForForceInstall: PGEvent? = null
    }

    /**
     * Assigned at the top of route before any branch runs, so generateDownloadUpdateEvent can post
     * its isSuccess result through it.
     */
    private lateinit var globalCommInterface: ComplexLayerCommInterface
    /**
     * Used as the file name of the download request; a blank or missing apkName leaves the
     * previous value in place.
     */
    private var downloadFileName: String = "MobileSampleApp.apk"

    @Throws(JSONException::class)
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route")
        globalCommInterface = commInterface

        when (pgEvent.eventData.name) {
            "INSTALL_DOWNLOADED_APK" -> {
                // Does nothing while no download has completed in this process, because updatePath
                // is still null.
                updatePath?.let {
                    val event = startInstall(it, pgeventForForceInstall)
                    commInterface.onRouterResponse(event)
                }
            }
            "START_DOWNLOAD" -> {
                val callbackEvent = generateDownloadUpdateEvent(pgEvent)
                commInterface.onRouterResponse(callbackEvent)
            }
            "START_DOWNLOAD_SUCCESS" -> {
                // Cleared on every status callback, including ones that only report progress.
                KrakenApplication.updateRuntimeVar("isDownloadInProgress", false)
                // "result" must be a JSON object here: optJSONObject gives null otherwise, and the
                // cast to a non-null JSONObject then throws.
                var status = JSONObject(pgEvent.payloadInfo).optJSONObject("result") as JSONObject
                if(FlavorManager.isAnyPokerFlavor()){
                    var status = JSONObject(pgEvent.payloadInfo).optJSONObject("result") as JSONObject
                    val downloadStatus = status.optString("status")
                    // Only RUNNING updates are forwarded, and only up to 100; for example,
                    // progress 42 is sent and 150 is dropped. optInt yields 0 when the field is
                    // missing.
                    if(downloadStatus == "RUNNING" && status.optInt("progress") <= 100) {
                        sendDownloadProgressToRn(status.optInt("progress"))
                    }
                }

                // Failure is checked before completion, so a failed event never reaches install;
                // anything that is neither failed nor complete is only logged.
                if (RouterUtility.checkDownloadFailed(pgEvent)) {
                    Logger.d(TAG, "Download Failed")
                    sendDownloadFailedToRn()
                    generateDownloadFailedAnalyticsEvent(pgEvent)
                } else if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo) && RouterUtility.checkDownloadStatus(pgEvent)) {

                    // Sends a final 100 before installing; outside poker flavors
                    // sendDownloadProgressToRn returns without sending.
                    sendDownloadProgressToRn(100)
                    Logger.d(TAG, "Download Success")

                    updatePath = getPath(pgEvent)
                    Logger.d(TAG, "updatePath:: $updatePath")
                    // The right side of && runs only when the path is null or empty, so route
                    // returns early with no analytics and no install.
                    updatePath.isNullOrEmpty() && return

                    generateDownloadSuccessAnalyticsEvent(pgEvent)
                    // This status event becomes the force-install event, so its metaData must hold
                    // an "upgradeData" string whenever startInstall reaches the save step.
                    commInterface.onRouterResponse(startInstall(updatePath, pgEvent))

                } else {
                    Logger.d(TAG, "Download In Progress:: Status = " + RouterUtility.fetchDownloadStatus(pgEvent))
                }

            }
            "START_DOWNLOAD_PERMISSION" -> {
                // If either check fails, the user is sent to reverieBaseUrl in a browser;
                // otherwise the same download request as START_DOWNLOAD is issued.
                if (!RouterUtility.checkPgEventResponse(pgEvent.payloadInfo) || !RouterUtility.checkPermissionEventResponse(pgEvent.payloadInfo)) {
                    KrakenApplication.currentActivity?.let {
                        openWebBrowser(it, UrlUtility.reverieBaseUrl)
                    }
                } else {
                    commInterface.onRouterResponse(generateDownloadUpdateEvent(pgEvent))
                }
            }
        }
    }

    /**
     * The string template turns a null metaData into the text "null" rather than failing.
     */
    private fun generateDownloadSuccessAnalyticsEvent(event: PGEvent) {
        Logger.d(TAG, "generateDownloadSuccessAnalyticsEvent")
        val metaData = "${event.eventData.metaData}"
        val analyticsData = AnalyticsUtil.generateAnalyticsEventData("action_succeeded",
            "upgrade/download", metaData,"")
        val finalAnalyticsData = AnalyticsUtil.createAnalyticsPayload(analyticsData)
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", finalAnalyticsData)
    }

    private fun generateDownloadFailedAnalyticsEvent(event: PGEvent) {
        Logger.d(TAG, "generateDownloadFailedAnalyticsEvent")
        val metaData = "${event.eventData.metaData}"
        val analyticsData = AnalyticsUtil.generateAnalyticsEventData("action_failed",
            "upgrade/download", metaData,"")
        val finalAnalyticsData = AnalyticsUtil.createAnalyticsPayload(analyticsData)
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", finalAnalyticsData)
    }

    /**
     * Stores {"targetVersion","updatePath"} as one JSON string. org.json drops a key that is put
     * with null, so a missing upgradeData leaves out targetVersion.
     */
    private fun saveApkDetails(upgradeData: JSONObject?, updatePath : String? ) {
        val version = upgradeData?.optString("target_version")
        PreferenceManager.getInstance().saveUpdateDetails(JSONObject().apply {
            put("targetVersion", version)
            put("updatePath", updatePath)
        }.toString())
    }
    /**
     * Always returns a placeholder "na" event; the real work is a side effect. On API 26+ with
     * install permission already granted, it launches the installer at once and saves nothing.
     * Otherwise it saves the details and then launches the installer. With no current activity,
     * nothing is launched.
     */
    private fun startInstall(path : String?, forceInstallEvent : PGEvent?) : PGEvent {
        Logger.d(TAG, "startInstall")
        if (path.isNullOrEmpty()) {
            return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
        }
        // Stored before the checks so a later INSTALL_DOWNLOADED_APK can reuse the same event.
        pgeventForForceInstall = forceInstallEvent

        KrakenApplication.currentActivity?.let {
            var canRequestPackageInstalls = false
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                KrakenApplication.currentActivity?.packageManager?.let {
                    packageManager ->  if(packageManager.canRequestPackageInstalls()) canRequestPackageInstalls = true
                }
                if(canRequestPackageInstalls) {
                    startInstallerIntent(path)
                    return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
                }
            }
            var upgradeDataObj: JSONObject?=null
            forceInstallEvent?.eventData?.metaData?.let {
                val jsonObj = JSONObject(it)
                // upgradeData is a JSON string nested inside the metaData JSON, so it is parsed a
                // second time; getString throws JSONException if the key is absent.
                upgradeDataObj = JSONObject(jsonObj.getString("upgradeData"))
            }
            saveApkDetails(upgradeDataObj, path)
            ApkInstaller.launchInstallerIntent(KrakenApplication.currentActivity!!.applicationContext,path)
        }
        return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
    }

    private fun startInstallerIntent(path : String?) : PGEvent {
        Logger.d(TAG, "startInstallerIntent")
        KrakenApplication.currentActivity?.let {
            ApkInstaller.launchInstallerIntent(KrakenApplication.getApplicationContext(),path)
        }
        return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
    }

    /**
     * A blank channel_id is put as null, which org.json treats as removing the key, so the result
     * has no channel_id entry in that case.
     */
    private fun getUpgradeMetaData(upgradeData: JSONObject): String {
        return JSONObject().apply {
            put("device_id",upgradeData.optString("device_id"))
            if(!upgradeData.optString("channel_id").isNullOrBlank()) {
                put("channel_id",upgradeData.getString("channel_id"))
            } else {
                put("channel_id", null)
            }
            put("username",upgradeData.optString("username"))
            put("user_id", upgradeData.optString("user_id"))
            put("is_on_app_launch", upgradeData.optBoolean("is_on_app_launch"))
            put("target_version", upgradeData.optString("target_version"))
            put("is_forced_update", upgradeData.optBoolean("is_forced_update"))

        }.toString()
    }

    /**
     * Constant false, so the OEM redirect branches in both request builders are skipped.
     */
    fun isOemStore() : Boolean {
        return false
    }

    /**
     * Builds a checkPermission request for WRITE_EXTERNAL_STORAGE. Its START_DOWNLOAD_PERMISSION
     * callback carries the download payload, the analytics payload and the Gson-serialized
     * callback info, so that route can continue the download once permission is answered. originId
     * is the enum ordinal that matches the flavor.
     */
    private fun generateStoragePermissionEvent(event: PGEvent): PGEvent {
        Logger.d(TAG, "generateStoragePermissionEvent")
        val gson = Gson()
        val callbackData = gson.toJson(event.callbackData)
        val updateData = JSONObject(event.payloadInfo)
        val oemUrl = updateData.optString("oemUrl")

        val apkName = updateData.optString("apkName")
        if(apkName.isNotBlank()) {
            downloadFileName = apkName
        }
        val downloadPayload = updateData.optString(KEY_DOWNLOAD_PAYLOAD)
        val analyticsData = updateData.optString(KEY_ANALYTICS_PAYLOAD)
        val data = JSONObject()

        data.put(KEY_DOWNLOAD_PAYLOAD, downloadPayload)
        data.put(KEY_ANALYTICS_PAYLOAD, analyticsData)
        data.put("callbackInfo", callbackData)
        KrakenApplication.updateRuntimeVar("isDownloadInProgress", true)

        if(isOemStore()){
            KrakenApplication.currentActivity?.let {
                redirectToOemStore(it.baseContext, oemUrl)
            }
            return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
        }

        val callbackEventName = "START_DOWNLOAD_PERMISSION"
        val metaData = JSONObject()
        metaData.put("permissionName", "WRITE_EXTERNAL_STORAGE")

        metaData.put(
            "originId",
            if (FlavorManager.isAnyPokerFlavor()) PermissionUtility.MEC_ORIGIN_IDS.POKER_UPDATE_STORAGE.ordinal
            else PermissionUtility.MEC_ORIGIN_IDS.MEC_UPDATE_STORAGE.ordinal
        )
        val payload = metaData.toString()
        val callbackPayload = data.toString()
        val callbackEventInfo = EventInfo(callbackEventName, "rn_native_callback", callbackPayload)
        return PGEvent(EventInfo("checkPermission", "permission"), payload, callbackEventInfo)
    }

    /**
     * downloadPayload must be a JSON string with fileSource and downloadId. A missing field makes
     * optString return "", and JSONObject("") then throws JSONException. The download is requested
     * only when storage and the download manager pass canDownloadFile; otherwise fileSource opens
     * in a browser.
     */
    private fun generateDownloadUpdateEvent(event: PGEvent): PGEvent {
        Logger.d(TAG, "generateDownloadUpdateEvent::\n ${event.payloadInfo}")
        val updateData = JSONObject(event.payloadInfo)
        val oemUrl = updateData.optString("oemUrl")
        val apkName = updateData.optString("apkName")
        if(apkName.isNotBlank()) {
            downloadFileName = apkName
        }

        val downloadPayload = JSONObject(updateData.optString(KEY_DOWNLOAD_PAYLOAD))
        val analyticsData = updateData.optString(KEY_ANALYTICS_PAYLOAD)
        KrakenApplication.updateRuntimeVar("isDownloadInProgress", true)

        if (isOemStore()) {
            KrakenApplication.currentActivity?.let {
                redirectToOemStore(it.baseContext, oemUrl)
            }
            return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
        } else if (KrakenApplication.currentActivity == null) {
            return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
        }

        val fileSource = downloadPayload.getString("fileSource")
        // Random suffix makes each request's metadata distinct, for example "rn_download_0.4821_"
        // followed by the downloadId.
        val metaData = "rn_download_${Math.random()}_" + downloadPayload
            .getString("downloadId")

        sendMessageToUnity()
        if (canDownloadFile(KrakenApplication.currentActivity!!.applicationContext)) {
            // The caller's callback gets isSuccess true before the download request is even
            // returned; a missing callbackData falls back to an "na" event.
            val resultEvent = PGEvent(event.callbackData ?: EventInfo("na", "na"), """{"isSuccess":true}""")
            globalCommInterface.onRouterResponse(resultEvent)

            val downloadApkPart = RouterUtility.createDownloadPayload(metaData, fileSource, downloadFileName)

            val arrayOfDownloadApkParts = JSONArray()
            arrayOfDownloadApkParts.put(downloadApkPart)
            // Poker flavors ask the downloader to auto-install and use the "worker" type; others
            // use "manager".
            val shouldAutoInstall = FlavorManager.isAnyPokerFlavor()
            val downloadErrorCallback = if (FlavorManager.isAnyPokerFlavor()) {
                "worker"
            } else {
                "manager"
            }

            val pgEventInfo = EventInfo("download", "downloader")

            val downloadPayload = RouterUtility.createDownloadRequest(
                arrayOfDownloadApkParts,
                0,
                shouldAutoInstall,
                isWorkerRequest = true,
                downloadType = downloadErrorCallback,
                mimeType = "application/vnd.android.package-archive",
                title = "sampleapp.example"
            )
            Logger.d("$TAG","analyticsPayload = $analyticsData")
            // The analytics payload rides on the START_DOWNLOAD_SUCCESS callback, which is the
            // event the status branch of route later reads.
            val event = PGEvent(pgEventInfo, downloadPayload, EventInfo("START_DOWNLOAD_SUCCESS",
                "rn_native_callback", analyticsData))
            return event
        } else {
            KrakenApplication.currentActivity?.let {
                openWebBrowser(it, fileSource)
            }
            return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
        }
    }

    private fun sendMessageToUnity() {
    }

    /**
     * True only when external storage is mounted and the download provider's enabled setting is 0,
     * the default state. getApplicationEnabledSetting throws IllegalArgumentException if that
     * package does not exist.
     */
    fun canDownloadFile(context: Context): Boolean {
        return isExternalStorageAvailable()
            .equals("true", ignoreCase = true) && isDownloadManagerAvailable(context) == 0
    }

    fun isDownloadManagerAvailable(context: Context): Int {
        return context.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
    }

    /**
     * Returns the text "true" or "false", which canDownloadFile compares ignoring case.
     */
    fun isExternalStorageAvailable(): String {
        // Get the external storage state
        var state = Environment.getExternalStorageState()

        // If the state is mounted, return true
        return if (Environment.MEDIA_MOUNTED == state) {
            true.toString()
        } else {
            false.toString()
        }
    }

    private fun getPath(pgEvent: PGEvent): String {
        val result = JSONObject(JSONObject(pgEvent.payloadInfo).optString("result"))
        val jsonWorkerResult = JSONArray(result.optString("workerResult"))
        if (jsonWorkerResult.length() < 1) {
            return ""
        }
        val obj = jsonWorkerResult.get(0) as JSONObject
        val downloadPath = Uri.parse(obj.optString("downloadPath")).path

        Logger.d(TAG, "parsedUri = $downloadPath")

        return downloadPath ?: ""
    }

    fun openWebBrowser(context: Context, url: String?) {
        Logger.d(TAG, "openWebBrowser")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // NEW_TASK lets startActivity work from a non-activity context; the other flags keep the
        // browser in its own task and out of history.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        context.startActivity(intent)
    }

    fun redirectToOemStore(context: Context, oemUrl : String) {
        Logger.d(TAG, "redirectToOemStore")
        // Any failure to start the store intent is only printed, so the caller still returns its
        // placeholder event.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(oemUrl)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )

            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Progress reaches React Native only in poker flavors, as a NativeToJSHandlerModel whose
     * payload is {"progress":n}, serialized with Gson and sent on the NativeToJSHandlerPoker
     * channel.
     */
    private fun sendDownloadProgressToRn(progress: Int) {
        if(!FlavorManager.isAnyPokerFlavor()){
            return
        }

        val updateData = NativeToJSHandlerModel()
        updateData.key = "APP_UPDATE_DOWNLOAD_PROGRESS"
        val obj = JSONObject()
        obj.put("progress", progress)
        updateData.payload = obj.toString()
        val sUpdate = Gson().toJson(updateData)
        RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandlerPoker", sUpdate)
    }
    /**
     * Sent for every flavor, with the key APP_UPDATE_PERMISSION_FAILURE and an empty-object
     * payload.
     */
    private fun sendDownloadFailedToRn() {
        val updateFailedData = NativeToJSHandlerModel()
        updateFailedData.key = "APP_UPDATE_PERMISSION_FAILURE"
        updateFailedData.payload = "{}"
        val sUpdate = Gson().toJson(updateFailedData)
        RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandlerPoker", sUpdate)
    }
}
