/*
 * Routes app-upgrade events exchanged with the Unity layer through a chain of request and callback
 * events. Checking starts at checkForUpdate, which either defers to Google Play or returns a
 * network request whose reply comes back as checkForUpdate_network. That reply is parsed into
 * runtime variables, and a showUpdate or noUpdateAvailable callback is sent to Unity. Downloading
 * runs in order: downloadUpdate asks for storage permission, the downloadUpdate_storage reply
 * starts the download, and the downloadUpdate_download reply launches the APK installer. The steps
 * share state only through KrakenApplication runtime variables and the upgrade config JSON cached
 * under the preference key upgrade_config_response_key.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.upgrade

import android.content.Context
import android.content.Intent
import android.os.Build
import android.net.Uri
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.OEMUtils
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.unity.UpdateConfigModel
import com.bralanor.coregame.common.upgrade.InAppUpdate
import com.bralanor.coregame.common.utility.ApkInstaller
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.UUID
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields; every step reads or writes shared runtime variables or cached preferences, so
 * separate calls cooperate only through that shared state.
 */
class AppUpgradeComplexEventRouter : ComplexEventRouter {
    /**
     * Handles one event by name and ignores names it does not match. Branches that build a
     * follow-up event pass it to commInterface.onRouterResponse, and a null result sends nothing.
     * Other branches call back into Unity directly through KrakenUnityBridge.
     */
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route")
        when (pgEvent.eventData.name) {
            "checkForUpdate_network" -> {
                // This is the reply to the request built by fetchAppUpgradeConfig; the
                // isUserInitiated flag travels in the event's metaData, not in the payload.
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    processUpgradeData(pgEvent.payloadInfo, pgEvent.eventData.metaData)
                }
            }

            "checkGooglePlayAppUpdate" -> {
                // Nothing happens when no activity is current, because the in-app update needs an
                // activity and its root view. The payload flag here is read from the key
                // isUserInit.
                KrakenApplication.getCurrentActivity()?.let { activityContext ->
                    InAppUpdate(activityContext, activityContext.window.decorView.rootView, JSONObject(pgEvent.payloadInfo).optBoolean("isUserInit"), "lobby")
                }
            }

            "sendPlayStoreUpdateError" -> {
                // Echoes the Play Store error message back to Unity as a noUpdateAvailable
                // callback. An absent errorMessage becomes an empty string through optString.
                commInterface.onRouterResponse(PGEvent(EventInfo("noUpdateAvailable", "unity_native_callback"), JSONObject().apply {
                    put("errorMessage", JSONObject(pgEvent.payloadInfo).optString("errorMessage"))
                }.toString(), EventInfo("noUpdateAvailable", "unity_native_callback")), true, true)
            }

            "checkForUpdate" -> {
                // The update check is skipped entirely for builds that FlavorManager reports as
                // any MEC or any Poker flavor.
                if (!FlavorManager.isAnyMECFlavor() && !FlavorManager.isAnyPokerFlavor()) {
                    checkForUpdate(pgEvent.payloadInfo)?.let {
                        commInterface.onRouterResponse(it, true)
                    }
                }
            }

            "openWebBrowser" -> {
                // The browser URL is the mrcUrl base with the upgradeCrashInstructionUrl runtime
                // variable appended as a plain string.
                openWebBrowser(KrakenApplication.getApplicationContext(), UrlUtility.mrcUrl + RunTimeVarsUtility.getStringRunTimeVar("upgradeCrashInstructionUrl"))
            }

            "initAppDownload" -> {
                // Unlike downloadUpdate, this starts the download at once, with no permission
                // request and no check for a cached config.
                initDownload()?.let {
                    commInterface.onRouterResponse(it, true)
                }
            }

            "downloadUpdate_download" -> {
                // This is the downloader's reply to the request built by startDownload.
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    processDownloadResponse(pgEvent.payloadInfo)
                }
            }

            "downloadUpdate" -> {
                // A non-null result is a permission request; its grant or denial returns as
                // downloadUpdate_storage.
                downloadUpdate(pgEvent.payloadInfo)?.let {
                    commInterface.onRouterResponse(it, true)
                }
            }

            "downloadUpdate_storage" -> {
                // Both the generic response check and the permission check must pass; either
                // failure takes the failure path.
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo) && RouterUtility.checkPermissionEventResponse(pgEvent.payloadInfo)) {
                    Logger.e(TAG, "route :: Success...")
                    downloadUpdateSuccess(pgEvent.eventData.metaData)?.let {
                        commInterface.onRouterResponse(it, true)
                    }
                } else {
                    Logger.e(TAG, "route :: Error...")
                    // Metadata here is the isOnAppLaunch/isUserInitiated JSON that
                    // handlePermission attached to the callback info.
                    downloadUpdateFailure(pgEvent.eventData.metaData)
                }
            }

            "updateUpgradeDialogState" -> {
                // A missing dialogState is stored as 0, because optInt defaults to 0.
                KrakenApplication.updateRuntimeVar("upgradeDialogState", JSONObject(pgEvent.payloadInfo).optInt("dialogState"))
            }

            "updateDownloadProgressStateThroughIPC" -> {
                // Only ever sets the flag to true; no branch in this router clears it.
                KrakenApplication.updateRuntimeVar("isDownloadInProgress", true)
            }

            "fireUpgradeDialogShownEvent" -> {
                // Both analytics branches pass the cached upgrade config response straight to
                // NativeUtil.
                NativeUtil.sendFireUpgradeAnalyticsEvent(PreferenceManager.getInstance().getCachedUpgradeConfigResponse())
            }

            "fireUpgradeRemindMeLaterClickedEvent" -> {
                NativeUtil.fireUpgradeRemindMeLaterClickedEvent(PreferenceManager.getInstance().getCachedUpgradeConfigResponse())
            }
        }
    }

    /**
     * Expects a payload like {"result":{"workerResult":"[{...}]"}}, where workerResult is a JSON
     * array serialized as a string. Only the first element is read. Any parse failure is printed
     * and swallowed, so neither success nor failure is reported.
     */
    private fun processDownloadResponse(payloadInfo: String) {
        try {
            // optString returns an empty string when workerResult is missing, and JSONArray then
            // throws, which lands in the catch.
            val response = JSONObject(payloadInfo).optJSONObject("result")
            val jsonArr = JSONArray(response?.optString("workerResult"))
            // An empty array makes this index throw, which lands in the catch.
            val result = jsonArr[0] as JSONObject
            // Success is tracked before the installer starts, so the analytics event is sent even
            // if launching the installer later fails.
            if (result.optBoolean("isDownloaded", false)) {
                sendDownloadSucceedEvent()
                startInstall(result.optString("downloadPath"))
            } else {
                Logger.d(TAG, "download failed :: $result")
                sendDownloadFailedEvent()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Does nothing when no activity is current. On API 26+ with install-from-unknown-sources
     * granted, the path goes through startInstallerIntent; otherwise ApkInstaller is called
     * directly with the activity's application context.
     */
    private fun startInstall(apkPath: String) {
        Logger.d("KrakenDC", "startInstall")
        if (KrakenApplication.getCurrentActivity() != null) {
            // canRequestPackageInstalls exists only from API 26 (Android O), so older versions
            // take the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (KrakenApplication.getCurrentActivity()?.packageManager?.canRequestPackageInstalls() == true) startInstallerIntent(apkPath) else ApkInstaller.launchInstallerIntent(KrakenApplication.getCurrentActivity()!!.applicationContext, apkPath)
            } else {
                ApkInstaller.launchInstallerIntent(KrakenApplication.getCurrentActivity()!!.applicationContext, apkPath)
            }
        }
    }

    /**
     * Checks for a current activity but passes the application context to the installer.
     */
    private fun startInstallerIntent(apkPath: String) {
        Logger.d("KrakenDC", "startInstallerIntent")
        if (KrakenApplication.getCurrentActivity() != null) {
            ApkInstaller.launchInstallerIntent(KrakenApplication.getApplicationContext(), apkPath)
        }
    }

    /**
     * Play Store builds never download the APK themselves, so they get null and no event is sent.
     */
    private fun initDownload(): PGEvent? {
        return if (!KrakenApplication.isPlaystoreBuild) {
            startDownload()
        } else {
            null
        }
    }

    /**
     * Builds a downloader request for the APK whose URL was cached in XML_apkurl by
     * setUpgradeRuntimeData. The downloader's reply is routed back as downloadUpdate_download. Any
     * exception while building the request is printed, and null is returned.
     */
    private fun startDownload(): PGEvent? {
        if (!KrakenApplication.isPlaystoreBuild) {
            try {
                // XML_apkurl is only set after a config reply has passed through
                // processUpgradeData, so that step must have run first.
                val apkUri = Uri.parse(RunTimeVarsUtility.getStringRunTimeVar("XML_apkurl", ""))
                Logger.d(TAG, "startDownload:: url = $apkUri")
                if (apkUri != null) {
                    val downloadEventInfo = EventInfo("download", "downloader")
                    // A fresh random UUID identifies each download request; the target file name
                    // is fixed as MobileRummy.apk.
                    val downloadRequestJSON = RouterUtility.createDownloadPayload(UUID.randomUUID().toString(), apkUri.toString(), "MobileRummy.apk")
                    val finalJsonArray = JSONArray()
                    finalJsonArray.put(downloadRequestJSON)
                    val finalDownloadRequest = RouterUtility.createDownloadRequest(finalJsonArray)
                    // Only the RC primary flavor is told directly to show its progress UI before
                    // the download event is returned.
                    if (FlavorManager.isRCPrimaryFlavor()) {
                        KrakenUnityBridge.onCallbackFromNative(PGEvent(EventInfo("ShowProgressUI", "unity_native_callback"), "{}", EventInfo("na", "na")))
                    }
                    // The third argument names the callback event under which the downloader's
                    // result reaches route.
                    return PGEvent(downloadEventInfo, finalDownloadRequest, EventInfo("downloadUpdate_download", "unity_native_callback"))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return null
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because callers pass the application context, which
     * cannot start an activity without it. No exception is caught here, unlike redirectToOemStore.
     */
    private fun openWebBrowser(context: Context, url: String) {
        Logger.d(TAG, "openWebBrowser")
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        // NO_HISTORY keeps the browser activity out of the back stack; MULTIPLE_TASK with
        // NEW_DOCUMENT allows a separate task each time.
        i.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )
        context.startActivity(i)
    }

    /**
     * Returns null on Play Store builds, when no upgrade config is cached (a Crashlytics exception
     * is recorded), or when the app came from an OEM store (the user is sent to that store
     * instead). Otherwise it returns a storage permission request carrying both flags.
     */
    private fun downloadUpdate(payloadInfo: String): PGEvent? {
        if (!KrakenApplication.isPlaystoreBuild) {
            val metaData = JSONObject(payloadInfo)
            val isOnAppLaunch = metaData.optBoolean("isOnAppLaunch")
            val isUserInitiated = metaData.optBoolean("isUserInitiated")
            Logger.d(TAG, "downloadUpdate")
            // The cached config is only checked for presence here; its contents are not parsed.
            val updateResponse = PreferenceManager.getInstance().getString(KrakenApplication.getApplicationContext(), "sprefLoggedInOnce", "upgrade_config_response_key", null)
            if (updateResponse == null || updateResponse.isBlank()) {
                FirebaseCrashlytics.getInstance().recordException(Exception("updateConfigModel is NULL"))
                return null
            }
            // The OEM store check comes before the permission request, so OEM-store installs never
            // reach the download path.
            if (OEMUtils.isOemStore()) {
                redirectToOemStore(KrakenApplication.getApplicationContext(), OEMUtils.getAppStoreUrl())
                return null
            }
            // The two flags ride along in the callback metadata, so downloadUpdateSuccess and
            // downloadUpdateFailure can read them back.
            return handlePermission(isOnAppLaunch, isUserInitiated)
        }
        return null
    }

    /**
     * Runs when the storage permission is denied or the response check fails. A null metaData
     * leaves isUserInitiated false. Without a cached config it records an exception and returns
     * before any other step.
     */
    private fun downloadUpdateFailure(metaData: String?) {
        var isUserInitiated = false
        if (metaData != null) {
            val jsonObject = JSONObject(metaData)
            jsonObject.optBoolean("isOnAppLaunch")
            isUserInitiated = jsonObject.optBoolean("isUserInitiated")
        }

        val updateResponse = PreferenceManager.getInstance().getString(KrakenApplication.getApplicationContext(), "sprefLoggedInOnce", "upgrade_config_response_key", null)
        if (updateResponse == null || updateResponse.isBlank()) {
            FirebaseCrashlytics.getInstance().recordException(Exception("updateConfigModel is NULL"))
            return
        }

        // Outside OEM stores, the user is sent to the manual upgrade instructions page instead.
        if (!OEMUtils.isOemStore()) {
            openWebBrowser(KrakenApplication.getApplicationContext(), UrlUtility.mrcUrl + RunTimeVarsUtility.getStringRunTimeVar("upgradeCrashInstructionUrl"))
        }

        // The click is tracked only for flows the user did not start, using version and
        // forced-upgrade details from the cached config; a config that cannot be parsed gives a
        // null versionName and forced = false.
        if (!isUserInitiated) {
            val upgradeModel = getUpdateConfigModel()
            NativeUtil.trackEvents(
                "clicked",
                "upgradeDialog/btnDownloadLatestApp",
                "",
                NativeUtil.getUpgradeMetaData(
                    upgradeModel?.versionName, NativeUtil.shouldUpgradeBeforeLogin(), upgradeModel?.let { NativeUtil.isForcedUpgrade(it) } ?: false
                )
            )
        }
    }

    /**
     * Runs once the storage permission has been granted. The only path that returns an event is a
     * possible file download outside an OEM store; that event is the downloader request from
     * startDownload. Every other path tracks analytics or opens a page and returns null.
     */
    private fun downloadUpdateSuccess(metaData: String?): PGEvent? {
        var isUserInitiated = false
        if (metaData != null) {
            val jsonObject = JSONObject(metaData)
            jsonObject.optBoolean("isOnAppLaunch")
            isUserInitiated = jsonObject.optBoolean("isUserInitiated")
        }

        val updateResponse = PreferenceManager.getInstance().getString(KrakenApplication.getApplicationContext(), "sprefLoggedInOnce", "upgrade_config_response_key", null)
        if (updateResponse == null || updateResponse.isBlank()) {
            FirebaseCrashlytics.getInstance().recordException(Exception("updateConfigModel is NULL"))
            return null
        }

        // When a file download is not possible, the flow falls back to the browser instructions
        // page, the same as the failure path.
        if (NativeUtil.isFileDownloadPossible()) {
            if (!OEMUtils.isOemStore()) {
                return startDownload()
            } else {
                // On OEM stores only the upgrade-button click is tracked; no download or redirect
                // happens here.
                val upgradeModel = getUpdateConfigModel()
                NativeUtil.trackEvents(
                    "clicked",
                    "upgradeDialog/btnUpgrade",
                    "",
                    NativeUtil.getUpgradeMetaData(
                        upgradeModel?.versionName, NativeUtil.shouldUpgradeBeforeLogin(), upgradeModel?.let { NativeUtil.isForcedUpgrade(it) } ?: false
                    )
                )
            }
        } else {
            // Mirrors downloadUpdateFailure: open the instructions page outside OEM stores, then
            // track the click for flows the user did not start.
            if (!OEMUtils.isOemStore()) {
                openWebBrowser(KrakenApplication.getApplicationContext(), UrlUtility.mrcUrl + RunTimeVarsUtility.getStringRunTimeVar("upgradeCrashInstructionUrl"))
            }
            if (!isUserInitiated) {
                val upgradeModel = getUpdateConfigModel()
                NativeUtil.trackEvents(
                    "clicked",
                    "upgradeDialog/btnDownloadLatestApp",
                    "",
                    NativeUtil.getUpgradeMetaData(
                        upgradeModel?.versionName, NativeUtil.shouldUpgradeBeforeLogin(), upgradeModel?.let { NativeUtil.isForcedUpgrade(it) } ?: false
                    )
                )
            }
        }

        return null
    }

    /**
     * Builds a permission check for WRITE_EXTERNAL_STORAGE. The permission layer is expected to
     * answer under downloadUpdate_storage, carrying the two flags as metadata.
     */
    private fun handlePermission(isOnAppLaunch: Boolean, isUserInitiated: Boolean): PGEvent {
        val payload = JSONObject().apply {
            put("permissionName", "WRITE_EXTERNAL_STORAGE")
            // Origin ids are offset by 100 from the enum ordinal
            put("originId", PermissionUtility.RC_ORIGIN_IDS.RC_UPDATE_STORAGE.ordinal + 100)
        }
        // The event name and layer are "checkPermission" on "permission"; the reply comes back as
        // the third EventInfo.
        val permissionEventInfo = EventInfo("checkPermission", "permission")
        val permissionMetaData = JSONObject().apply {
            put("isOnAppLaunch", isOnAppLaunch)
            put("isUserInitiated", isUserInitiated)
        }.toString()
        // Serializing the flags into the callback info is the only way they reach the handler of
        // the reply.
        val downloadUpdateEventInfo = EventInfo("downloadUpdate_storage", "unity_native_callback", permissionMetaData)
        return PGEvent(permissionEventInfo, payload.toString(), downloadUpdateEventInfo)
    }

    /**
     * Any failure to start the store activity is caught and printed, so the caller always returns
     * normally.
     */
    private fun redirectToOemStore(context: Context, url: String) {
        Logger.d(TAG, "redirectToOemStore")
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            context.startActivity(i)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Play Store builds hand off to Google Play and always return null: automatic checks start the
     * in-app update journey, and user-initiated checks open the store listing. Other builds skip
     * the check while deep link data is present; otherwise they continue to
     * showUpgradeAfterLoginIfValid.
     */
    private fun checkForUpdate(payloadInfo: String): PGEvent? {
        val metaData = JSONObject(payloadInfo)
        val isUserInitiated = metaData.optBoolean("isUserInitiated")
        if (KrakenApplication.isPlaystoreBuild) {
            Logger.d(TAG, "playstore build")
            // isUserInitiated defaults to false when the payload lacks it.
            if (!isUserInitiated) {
                KrakenUnityBridge.unityGameController.invokeGooglePlayAppUpdateJourney("lobby")
            } else {
                NativeUtil.redirectUserToPlaystore("com.bralanor.rummycircle.rummy")
            }
            return null
        } else {
            Logger.d(TAG, "non playstore build")
            // Pending deep link data suppresses the upgrade check entirely, so null is returned
            // and no event is sent.
            return if (!DeepLinkRepository.isDeepLinkDataAvailable()) {
                showUpgradeAfterLoginIfValid(isUserInitiated)
            } else {
                null
            }
        }
    }


    /**
     * Parses the upgrade config reply, stores its fields as runtime variables, and picks one of
     * three outcomes. Forced upgrade is checked first and wins over a normal upgrade. A normal
     * upgrade dialog is held back while deep link data exists. With no upgrade needed, Unity gets
     * noUpdateAvailable with an empty updateInfo. Parse errors are printed and swallowed.
     */
    private fun processUpgradeData(payloadInfo: String, metaData: String?) {
        Logger.d(TAG, "processUpgradeData")
        // A missing metaData counts as not user-initiated.
        val isUserInitiated = metaData?.let { JSONObject(it).optBoolean("isUserInitiated") } ?: false
        try {
            // Must run before createUpdateInfo, which reads the runtime variables that
            // setUpgradeRuntimeData and saveRuntimeData write.
            val appUpgradeModel = Gson().fromJson(payloadInfo, object : TypeToken<UpdateConfigModel>() {}.type) as UpdateConfigModel
            setUpgradeRuntimeData(appUpgradeModel)
            // isForceUpgradeRequired must be saved before createUpdateInfo, which reads it for the
            // isMajor field.
            if (maxVersionISAvailable(appUpgradeModel)) {
                saveRuntimeData("isForceUpgradeRequired", true)
                saveRuntimeData("isUpgradeRequired", true)
                showUpdate(createUpdateInfo(isUserInitiated))
            } else if (minVersionISAvailable(appUpgradeModel)) {
                saveRuntimeData("isForceUpgradeRequired", false)
                saveRuntimeData("isUpgradeRequired", true)
                if (!DeepLinkRepository.isDeepLinkDataAvailable()) {
                    showUpdate(createUpdateInfo(isUserInitiated))
                }
            } else {
                // isForceUpgradeRequired is left as it was in this branch; only isUpgradeRequired
                // is cleared.
                saveRuntimeData("isUpgradeRequired", false)
                KrakenUnityBridge.onCallbackFromNative(
                    PGEvent(
                        EventInfo("noUpdateAvailable", "unity_native_callback"), JSONObject().apply {
                            put("isSuccess", true)
                            put("result", JSONObject().apply { put("updateInfo", "") })
                        }.toString(), EventInfo("na", "na")
                    )
                )
            }
            // Only the Reverie flavor keeps the raw reply JSON as a runtime variable.
            if (FlavorManager.isActiveFlavorReverie()) {
                KrakenApplication.updateRuntimeVar("appUpgradeData", payloadInfo)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Thin wrapper so all writes in this router go through the same runtime variable store.
     */
    private fun saveRuntimeData(key: String, value: Any) {
        KrakenApplication.updateRuntimeVar(key, value)
    }

    /**
     * versionName, apkUrl, maxVersion and minVersion are written only when present, so an older
     * value survives a reply that lacks them. The remaining fields are reset to 0f, "" or an empty
     * list when absent. If a conversion throws, the fields after it are not written.
     */
    internal fun setUpgradeRuntimeData(updateConfigModel: UpdateConfigModel) {
        try {
            // XML_apkurl written here is the URL that startDownload later reads.
            updateConfigModel.versionName?.let { saveRuntimeData("XML_versionName", it) }
            updateConfigModel.apkUrl?.let { saveRuntimeData("XML_apkurl", it) }
            updateConfigModel.maxVersion?.let { saveRuntimeData("XML_maxVersion", it.toInt()) }
            updateConfigModel.minVersion?.let { saveRuntimeData("XML_minVersion", it.toInt()) }
            // A missing minAllowedVersion is stored as 0f rather than left unchanged.
            updateConfigModel.minAllowedVersion?.let { saveRuntimeData("minAllowedVersion", it.toFloat()) } ?: saveRuntimeData("minAllowedVersion", 0f)
            updateConfigModel.updateTips?.let { saveRuntimeData("updateTips", it) } ?: saveRuntimeData("updateTips", "")
            updateConfigModel.updatePoint1?.let { saveRuntimeData("updatePointOne", it) } ?: saveRuntimeData("updatePointOne", "")
            updateConfigModel.updatePoint2?.let { saveRuntimeData("updatePointTwo", it) } ?: saveRuntimeData("updatePointTwo", "")
            updateConfigModel.updatePoint3?.let { saveRuntimeData("updatePointThree", it) } ?: saveRuntimeData("updatePointThree", "")
            updateConfigModel.updatePoint4?.let { saveRuntimeData("updatePointFour", it) } ?: saveRuntimeData("updatePointFour", "")
            updateConfigModel.forceUpdateVersions?.let { saveRuntimeData("forceUpdateVersionList", it) } ?: saveRuntimeData("forceUpdateVersionList", emptyList<String>())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A forced upgrade is signalled only by an exact string match of the current version "400.28"
     * in forceUpdateVersions; a null list yields false.
     */
    internal fun maxVersionISAvailable(updateConfigModel: UpdateConfigModel): Boolean {
        return "400.28".isBlank().not() && updateConfigModel.forceUpdateVersions?.contains("400.28") == true
    }

    /**
     * Splits the current version "400.28" into a major part (400, via toFloat().toInt()) and a
     * minor part (28, the text after the dot). An upgrade is available when maxVersion is above
     * the major part, or equals it while minVersion is above the minor part.
     */
    internal fun minVersionISAvailable(updateConfigModel: UpdateConfigModel): Boolean {
        var flag = false
        if ("400.28".isBlank().not()) {
            val dotIndex = "400.28".indexOf(".")
            // The float is truncated, not rounded, so 400.28 becomes 400.
            val currentVersionCode: Int = "400.28".toFloat().toInt()
            val currentVersionSubCode: Int = "400.28".substring(dotIndex + 1).toInt()
            Logger.d(TAG, "currentMajorVersion = $currentVersionCode, currentMinorVersion = $currentVersionSubCode")
            // Example: maxVersion 400 with minVersion 30 gives 400 == 400 and 30 > 28, so true;
            // maxVersion 401 is true on its own; maxVersion 400 with minVersion 28 is false. A
            // null maxVersion fails both tests, because it is never equal to 400 and counts as 0
            // in the comparison.
            flag = (updateConfigModel.maxVersion?.toInt() == currentVersionCode && (updateConfigModel.minVersion?.toInt() ?: 0) > currentVersionSubCode) ||
                    (updateConfigModel.maxVersion?.toInt() ?: 0) > currentVersionCode
        }
        return flag
    }

    /**
     * The RC Lite flavor never checks. User-initiated checks, or those where NativeUtil says to
     * upgrade after login, either fetch the config from the network or reuse already stored flags.
     * All other cases return null.
     */
    private fun showUpgradeAfterLoginIfValid(isUserInitiated: Boolean): PGEvent? {
        Logger.d(TAG, "showUpgradeAfterLoginIfValid")
        return when {
            NativeUtil.isRCLiteFlavour() -> {
                Logger.d(TAG, "rcLite")
                null
            }
            isUserInitiated || NativeUtil.shouldUpgradeAfterLogin() -> {
                val userId = PreferenceManager.getInstance(KrakenApplication.getApplicationContext()).lastLoggedInUserId
                // A fetch is needed when no APK URL is stored or no config is cached in
                // preferences; either gap means processUpgradeData has not yet filled the runtime
                // variables.
                if (RunTimeVarsUtility.getStringRunTimeVar("XML_apkurl", "").isBlank() || PreferenceManager.getInstance().getString(KrakenApplication.getApplicationContext(), "sprefLoggedInOnce", "upgrade_config_response_key", null) == null) {
                    fetchAppUpgradeConfig(userId.toString(), isUserInitiated)
                } else {
                    // Reuses the stored flags and talks to Unity directly, which is why this
                    // branch returns null instead of an event.
                    checkForUpgradeAfterLogin(isUserInitiated)
                    Logger.d(TAG, "do not show upgrade dialog")
                    null
                }
            }
            else -> {
                Logger.d(TAG, "do not show upgrade dialog")
                null
            }
        }
    }

    /**
     * Shows the dialog whenever the stored isUpgradeRequired flag is set. Otherwise only a
     * user-initiated check receives an explicit noUpdateAvailable reply; automatic checks stay
     * silent.
     */
    private fun checkForUpgradeAfterLogin(isUserInitiated: Boolean) {
        Logger.d(TAG, "checkForUpgradeAfterLogin")
        if (RunTimeVarsUtility.getBooleanRunTimeVar("isUpgradeRequired")) {
            showUpdate(createUpdateInfo(isUserInitiated))
        } else {
            if (isUserInitiated) {
                Logger.d(TAG, "noUpdateAvailable")
                KrakenUnityBridge.onCallbackFromNative(
                    PGEvent(
                        EventInfo("noUpdateAvailable", "unity_native_callback"), JSONObject().apply {
                            put("isSuccess", true)
                            put("result", JSONObject().apply { put("updateInfo", "") })
                        }.toString(), EventInfo("na", "na")
                    )
                )
            }
        }
    }

    /**
     * Wraps the update info as a JSON string inside result.updateInfo, so Unity receives it
     * double-encoded rather than as a nested object.
     */
    private fun showUpdate(json: JSONObject) {
        Logger.d(TAG, "showUpdate")
        KrakenUnityBridge.onCallbackFromNative(
            PGEvent(
                EventInfo("showUpdate", "unity_native_callback"), JSONObject().apply {
                    put("isSuccess", true)
                    // toString makes updateInfo a string field; the noUpdateAvailable replies send
                    // an empty string in the same place.
                    put("result", JSONObject().apply { put("updateInfo", json.toString()) })
                }.toString(), EventInfo("na", "na")
            )
        )
    }


    /**
     * Builds a GET request for the upgrade config, passing the current version and the user id as
     * query parameters. Its reply comes back as checkForUpdate_network, with isUserInitiated in
     * the callback metadata.
     */
    private fun fetchAppUpgradeConfig(userId: String, isUserInitiated: Boolean): PGEvent {
        Logger.d(TAG, "fetchAppUpgradeConfig")
        // Math.random() is appended as the cache parameter, so each request URL differs. The
        // parameter name verserion_no is sent exactly as written.
        val requestString = RouterUtility.createNetworkPayload("GET", null, UrlUtility.updateUrl + "?cache=" + Math.random().toString() + "&verserion_no=" + "400.28" + "&user_id=" + userId, "", null)

        val networkEventInfo = EventInfo("api", "network")

        val metaData = JSONObject().apply {
            put("isUserInitiated", isUserInitiated)
        }

        // processUpgradeData reads isUserInitiated back from this metadata string.
        val unityEventInfo = EventInfo("checkForUpdate_network", "unity_native_callback", metaData.toString())

        return PGEvent(networkEventInfo, requestString, unityEventInfo)
    }


    /**
     * Every field comes from runtime variables or device checks, never from the reply directly, so
     * it reflects whatever setUpgradeRuntimeData and saveRuntimeData stored last.
     */
    private fun createUpdateInfo(isUserInitiated: Boolean): JSONObject {
        return JSONObject().apply {
            put("updateMessage", RunTimeVarsUtility.getStringRunTimeVar("updateTips"))
            put("point1", RunTimeVarsUtility.getStringRunTimeVar("updatePointOne"))
            put("point2", RunTimeVarsUtility.getStringRunTimeVar("updatePointTwo"))
            put("point3", RunTimeVarsUtility.getStringRunTimeVar("updatePointThree"))
            put("point4", RunTimeVarsUtility.getStringRunTimeVar("updatePointFour"))
            // The float interval is truncated to a Long, so 2.9 becomes 2.
            put("reminderInterval", RunTimeVarsUtility.getFloatRunTimeVar("reminderInterval").toLong())
            put("reminderCount", RunTimeVarsUtility.getIntRunTimeVar("reminderCount"))
            put("isMajor", RunTimeVarsUtility.getBooleanRunTimeVar("isForceUpgradeRequired"))
            put("isUserInitiated", isUserInitiated)
            put("newVersion", RunTimeVarsUtility.getStringRunTimeVar("XML_versionName"))
            // The storage check compares a returned string with "true", while the download manager
            // check treats a return value of 0 as available.
            put("isExternalStorage", NativeUtil.isExternalStorageAvailable(KrakenApplication.getApplicationContext()) == "true")
            put("isDownloadManager", NativeUtil.isDownloadManagerAvailable(KrakenApplication.getApplicationContext()) == 0)
        }
    }

    /**
     * Returns null when the cached config is missing or cannot be parsed. Gson yields null for a
     * null string, and casting that null to the non-null type throws, which the catch turns into
     * null.
     */
    private fun getUpdateConfigModel(): UpdateConfigModel? {
        try {
            val jsonString = PreferenceManager.getInstance().getString(KrakenApplication.getApplicationContext(), "sprefLoggedInOnce", "upgrade_config_response_key", null)
            // The cast makes a missing preference throw, and the catch turns that into a null
            // result.
            return Gson().fromJson(jsonString, object : TypeToken<UpdateConfigModel>() {}.type) as UpdateConfigModel
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    /**
     * Analytics for a finished download; a missing config still sends the event, with a null
     * version and forced = false.
     */
    internal fun sendDownloadSucceedEvent() {
        try {
            val upgradeModel = getUpdateConfigModel()
            NativeUtil.trackEvents(
                "action_succeeded", "upgrade/download", "",
                NativeUtil.getUpgradeMetaData(
                    upgradeModel?.versionName, NativeUtil.shouldUpgradeBeforeLogin(), upgradeModel?.let { NativeUtil.isForcedUpgrade(it) } ?: false
                )
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Parses the cached config inline, not through getUpdateConfigModel. With no cached config the
     * cast throws, the catch prints it, and no failure event is tracked.
     */
    internal fun sendDownloadFailedEvent() {
        try {
            val updateConfigJson = PreferenceManager.getInstance().getString(KrakenApplication.getApplicationContext(), "sprefLoggedInOnce", "upgrade_config_response_key", null)
            // Non-null access to versionName below is reached only after the cast has succeeded.
            val upgradeModel = Gson().fromJson(updateConfigJson, object : TypeToken<UpdateConfigModel>() {}.type) as UpdateConfigModel
            NativeUtil.trackEvents(
                "action_failed",
                "upgrade/download",
                "",
                NativeUtil.getUpgradeMetaData(upgradeModel.versionName, NativeUtil.shouldUpgradeBeforeLogin(), NativeUtil.isForcedUpgrade(upgradeModel))
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * TAG labels log lines; supportedEvents lists the event names route handles.
     */
    companion object {
        private const val TAG = "AppUpgradeComplexRouter"
        /**
         * Names the same 13 events that route matches, though in a different order.
         */
        val supportedEvents: List<String> = listOf(
            "checkForUpdate",
            "checkForUpdate_network",
            "downloadUpdate",
            "downloadUpdate_storage",
            "downloadUpdate_download",
            "initAppDownload",
            "sendPlayStoreUpdateError",
            "checkGooglePlayAppUpdate",
            "updateDownloadProgressStateThroughIPC",
            "openWebBrowser",
            "fireUpgradeDialogShownEvent",
            "updateUpgradeDialogState",
            "fireUpgradeRemindMeLaterClickedEvent"
        )
    }
}
