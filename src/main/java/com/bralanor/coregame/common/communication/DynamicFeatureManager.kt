/*
 * Downloads and installs dynamic feature modules through Play's split install API and, once a
 * module is present, loads its native libraries and reports the download status. installModule
 * checks build flags and the allowed invocation point. If the RC module is already installed, it
 * goes straight to handleDynamicDownloadSuccess; otherwise it registers a session listener, starts
 * the install on an IO coroutine and handles task success or failure on the main thread. Session
 * status updates drive logging, the user confirmation dialog, listener removal and the success
 * path. The success path differs by module type: RC libraries load through SoLoader from a
 * splitcompat folder or through SplitInstallHelper, as chosen by soMode, while RN preloads a fixed
 * list of libraries by name.
 */
package com.bralanor.coregame.common.communication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.facebook.soloader.SoLoader
import com.facebook.soloader.DirectorySoSource
import com.bralanor.coregame.BuildConfig
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.dynamicasset.BaseDynamicAssetManager
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.google.android.play.core.splitinstall.SplitInstallException
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.play.core.splitinstall.SplitInstallHelper
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener

import org.json.JSONObject


object DynamicFeatureManager : BaseDynamicAssetManager() {
    /**
     * Split name looked up in installedModules to decide whether the RC module is already present.
     */
    private const val MODULE_NAME_RC = "dynamicRC"
    private var mInvocationPoint: String = ""

    const val TAG = "DynamicFeatureManager"
    /**
     * The value checkInvocationPointFromZK expects is compared with the caller's invocationPoint
     * string, so callers must pass exactly one of these values.
     */
    const val INVOCATION_POINT_SPLASH = "0"
    const val INVOCATION_POINT_LOBBY = "1"

    /**
     * Set to true each time the RN module reaches handleDynamicDownloadSuccess.
     */
    var mecDownloadStatus = false

    /**
     * Read in the RN success path, which calls updateDownloadStatusToUnity only while this is
     * false.
     */
    var mecDownloadStatusUpdated = false
    /**
     * Holds the listener from the latest installModule call; each call overwrites it, so only the
     * newest listener is reachable here.
     */
    var listener: SplitInstallStateUpdatedListener? = null
    /**
     * Request code passed to startConfirmationDialogForResult; the dialog result is delivered to
     * the Activity that started it.
     */
    const val REQUEST_CODE_DFM_PERMISSION = 10999

    var downloadingToast: Toast? = null

    /**
     * Chooses how RC native libraries load: customLoc tries the splitcompat folder with SoLoader
     * and falls back to SplitInstallHelper, splitHelper goes straight to SplitInstallHelper, and
     * any other value loads nothing.
     */
    var soMode: String = "customLoc"

    /**
     * Runs once, on first access to the object, so later changes to the soLoaderMode runtime var
     * are not read here.
     */
    init {
        soMode = RunTimeVarsUtility.getStringRunTimeVar("soLoaderMode", "customLoc")
        Logger.e(TAG,"SO MODE ::$soMode")
    }

    fun installModule(
            invocationPoint: String,
            mContext: Context,
            moduleType: DFMModuleType
    ) {
        // Returns without doing anything unless DYNAMIC_RC_PS_BUILD or DYNAMIC_RN_PS_BUILD is set,
        // or the flavor is the poker PS flavor.
        if (!(BuildConfig.DYNAMIC_RC_PS_BUILD || BuildConfig.DYNAMIC_RN_PS_BUILD || FlavorManager.isPokerPSFlavor())) {
            return
        }
        // RN always passes this check; RC passes only at the configured invocation point, and
        // otherwise the call is logged and dropped.
        if (!checkInvocationPointFromZK(moduleType, invocationPoint)) {
            FirebaseCrashlytics.getInstance().log("DFM - Wrong invocation point - $invocationPoint")
            return
        }

        // The application context is preferred so the manager does not keep an Activity; the
        // passed context is used only if that is null.
        val splitInstallManager = SplitInstallManagerFactory.create(mContext.applicationContext ?: mContext)
        // The success callback of startInstall fills this in; it starts at 0, and the state
        // listener ignores updates whose session id differs.
        var mySessionId = 0

        // Only RC can be found already installed. In that case the success path runs directly,
        // with no listener registered and no download started.
        if (moduleAlreadyExists(splitInstallManager, moduleType)) {
            handleDynamicDownloadSuccess(mContext, moduleType)
            FirebaseCrashlytics.getInstance()
                    .log("DFM - ModuleAlreadyExists: invocation - $invocationPoint")
            // abort installation as desired module is already installed
            return
        }

        // Create listener to track request state updates.
        var sessionListener: SplitInstallStateUpdatedListener? = null
        // The listener unregisters itself on terminal statuses and so needs a reference to itself,
        // which the nullable var declared just before makes possible.
        sessionListener = SplitInstallStateUpdatedListener { state ->
            if (state.sessionId() == mySessionId) {
                Logger.d(TAG, "SplitInstallStateUpdatedListener --- Status is :: ${state.status()}")
                // The status numbers are the library's session status codes, labelled by the log
                // strings here; statuses 0, 5, 6 and 7 remove the listener, and the rest leave it
                // registered for later updates.
                when (state.status()) {
                    0 -> {
                        unregisterListener(splitInstallManager, sessionListener)
                    }
                    1 -> {
                        FirebaseCrashlytics.getInstance().log("DFM - SessionStatus.PENDING")
                    }
                    2 -> {
                        Logger.e(TAG, "SplitInstallSessionStatus :: DOWNLOADING...")
                        FirebaseCrashlytics.getInstance().log("DFM - SessionStatus.DOWNLOADING")
                        displayLoadingState(mContext, state)
                    }
                    3 -> {
                        FirebaseCrashlytics.getInstance().log("DFM - SessionStatus.DOWNLOADED")
                    }
                    4 -> {
                        FirebaseCrashlytics.getInstance().log("DFM - SessionStatus.INSTALLING")
                        Logger.e(TAG, "DFM : $moduleType ${moduleType.moduleName}")
                    }
                    5 -> {
                        Logger.e(TAG, "SplitInstallSessionStatus :: INSTALLED...")
                        unregisterListener(splitInstallManager, sessionListener)
                        showSplitStatusToast(mContext, "Installed")
                        FirebaseCrashlytics.getInstance().log("DFM - SessionStatus.INSTALLED")
                        // Each analytics event is sent only while its stored flag is unset, so it
                        // goes out once, not on every install; these are the RN flags even when an
                        // RC module installs.
                        if (!PreferenceManager.getInstance().getDynamicRNDownloadCompletedStatus()) {
                            PreferenceManager.getInstance().setDynamicRNDownloadCompleted(true)
                            sendDynamicPSAnalyticsEvents("mec_bgapp_download_complete")
                        }

                        // Runs after the listener has been removed, so later status updates for
                        // this session no longer reach this handler.
                        handleDynamicDownloadSuccess(mContext, moduleType)
                    }
                    6 -> {
                        unregisterListener(splitInstallManager, sessionListener)
                        showSplitStatusToast(mContext, "Failed...")
                        FirebaseCrashlytics.getInstance().log("DFM - SessionStatus.FAILED")
                    }
                    7 -> {
                        unregisterListener(splitInstallManager, sessionListener)
                        FirebaseCrashlytics.getInstance().log("DFM - SessionStatus.CANCELED")
                    }
                    // the install waits for the user to confirm
                    8 -> {
                        handleUserConfirmation(mContext, state, splitInstallManager)
                    }
                    9 -> {
                        FirebaseCrashlytics.getInstance().log("DFM - SessionStatus.CANCELING")
                    }
                }
            }
        }
        // Stored before registration so that the object keeps a reference to the latest listener.
        listener = sessionListener
        // Registered before startInstall, so the listener is already in place when the first state
        // update of the new session arrives.
        splitInstallManager.registerListener(sessionListener!!)

        // request that names only the wanted module
        val request = SplitInstallRequest.newBuilder().addModule(moduleType.moduleName).build()

        // Load and install the requested feature module.

        val myScope = CoroutineScope(Dispatchers.IO)
        // startInstall is called on an IO thread, but both task callbacks run on the main thread
        // through TaskExecutors.MAIN_THREAD.
        myScope.launch {
            val task: Task<Int> = splitInstallManager.startInstall(request)
            val executor = TaskExecutors.MAIN_THREAD

            val taskSuccessListener = OnSuccessListener<Int> { sessionId ->
                FirebaseCrashlytics.getInstance().log("DFM - Success")
                Logger.d("DFM", "success")
                // From here on, state updates carrying this session id pass the listener's filter.
                mySessionId = sessionId
                showSplitStatusToast(mContext, "Download requested")
                if (!PreferenceManager.getInstance().getDynamicRNDownloadStartedStatus()) {
                    PreferenceManager.getInstance().setDynamicRNDownloadStarted(true)
                    Logger.e(TAG, "Downloading state occured...")
                    sendDynamicPSAnalyticsEvents("mec_bgapp_download_init")
                }
            }

            // For a SplitInstallException, error code -1 also queries current sessions and cancels
            // those still downloading, while -6 is only logged. Every failure, of any type, then
            // removes the session listener.
            val taskListener = OnFailureListener { e ->
                if (e is SplitInstallException) {
                    when (e.errorCode) {
                        -1 -> {
                            FirebaseCrashlytics.getInstance().log("DFM -Network Exception:${e.message}")
                            checkForActiveDownloads(splitInstallManager)
                        }
                        -6 -> {
                            FirebaseCrashlytics.getInstance().log("DFM -Network Exception:${e.message}")
                        }
                    }
                }
                FirebaseCrashlytics.getInstance().log("DFM - Failure")
                unregisterListener(splitInstallManager, sessionListener)
                e.message?.let { Logger.d(TAG, it) }
                showSplitStatusToast(mContext, "FAILURE")
            }
            task.addOnSuccessListener(executor, taskSuccessListener)
            task.addOnFailureListener(executor, taskListener)
        }
        // This is logged as soon as the coroutine is launched, before startInstall has necessarily
        // run.
        FirebaseCrashlytics.getInstance().log("DFM - Start")
    }

    private fun checkInvocationPointFromZK(
            moduleType: DFMModuleType,
            invocationPoint: String
    ): Boolean {
        if (moduleType == DFMModuleType.DYNAMIC_RN) {
            return true
        }
        val invocationPointZK = ZKUtil.getZkValue("dynamic_rc_invocation")
        // If getZkValue returns an empty string, the expected point is lobby for any poker flavor
        // and splash otherwise; otherwise it is the ZK value itself. For example, a ZK value of
        // "1" with invocationPoint "0" returns false.
        return invocationPoint == if (invocationPointZK.isEmpty()) if (FlavorManager.isAnyPokerFlavor()) {
            INVOCATION_POINT_LOBBY
        } else {
            INVOCATION_POINT_SPLASH
        } else invocationPointZK
    }

    private fun moduleAlreadyExists(
            splitInstallManager: SplitInstallManager,
            moduleType: DFMModuleType
    ): Boolean {
        // RN is never reported as installed, so every RN call sends a new install request; for RC
        // the check also writes the result to the download status preferences.
        return if (moduleType == DFMModuleType.DYNAMIC_RN) {
            false
        } else if (moduleType == DFMModuleType.DYNAMIC_RC) {
            val exists = splitInstallManager.installedModules.contains(MODULE_NAME_RC)
            updateDownloadStatusSharedPrefs(exists)
            exists
        } else {
            false
        }
    }

    fun onActivityResult(intent: Intent) {
    }

    private fun showSplitStatusToast(mContext: Context, message: String) {
    }

    /* shows the confirmation dialog the install session is waiting for */
    private fun handleUserConfirmation(
            context: Context,
            sessionState: SplitInstallSessionState,
            splitInstallManager: SplitInstallManager
    ) {
        // The cast requires the context given to installModule to be an Activity when the
        // confirmation status arrives.
        splitInstallManager.startConfirmationDialogForResult(sessionState, context as Activity, REQUEST_CODE_DFM_PERMISSION)

    }

    private fun displayLoadingState(context: Context, state: SplitInstallSessionState) {

    }

    /**
     * Fetches the current install sessions and cancels those still downloading
     */
    private fun checkForActiveDownloads(splitInstallManager: SplitInstallManager) {
        // sessionStates returns a task, and the result is handled in onActiveDownloadsResult once
        // that task completes.
        val task = splitInstallManager.sessionStates
        task.addOnCompleteListener { result ->
            onActiveDownloadsResult(splitInstallManager, result)
        }
    }

    private fun onActiveDownloadsResult(splitInstallManager: SplitInstallManager, result: Task<List<SplitInstallSessionState>>) {
        // If the query fails, no session is cancelled.
        if (!result.isSuccessful) {
            // active downloads could not be fetched
        } else {
            val states = result.result
            for (state in states) {
                // cancel every session that is still downloading
                if (state.status() == 2) {
                    val sessionId: Int = state.sessionId()
                    splitInstallManager.cancelInstall(sessionId)
                }
            }
        }
    }

    private fun unregisterListener(splitInstallManager: SplitInstallManager, listener: SplitInstallStateUpdatedListener?) {
        // A null listener is ignored, since the self-reference in installModule is nullable.
        listener?.let {
            splitInstallManager.unregisterListener(listener)
        }
    }

    /**
     * Reached both when RC is already installed and from the INSTALLED status of a session.
     */
    private fun handleDynamicDownloadSuccess(context: Context, moduleType: DFMModuleType) {
        Logger.e(TAG, "handleDynamicDownloadSuccess :: for $moduleType ")
        when (moduleType) {
            DFMModuleType.DYNAMIC_RC -> {

                try {
                    // A load failure is only printed, so the status updates below still run.
                    loadNativeLib(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                updateDownloadStatusSharedPrefs(true)
                updateDownloadedStatusToRN()
                FirebaseCrashlytics.getInstance().log("DFM - Updated RN")

            }

            DFMModuleType.DYNAMIC_RN -> {
                mecDownloadStatus = true
                // The libraries load in list order, hermes before hermes_executor.
                val libs = getRNLibsToPreload()

                Logger.e(TAG, "Logging split dirs")
                // The split source dirs are only logged; the RN libraries are loaded by name
                // through SplitInstallHelper.
                val splitSourceDirs = context.applicationInfo.splitSourceDirs
                if (splitSourceDirs != null) {
                    for (splitSourceDir in splitSourceDirs) {
                        Logger.e(TAG, splitSourceDir)
                    }
                } else {
                    Logger.e(TAG, "Split dirs are null for this build")
                }

                loadNativeLib(context, libs, moduleType)

                // Unity is told about the download only while mecDownloadStatusUpdated is false.
                if (!mecDownloadStatusUpdated) {
                    Logger.d(
                            TAG, "Updating the download status ${
                        mecDownloadStatus}" +
                            " to Unity"
                    )
                    updateDownloadStatusToUnity()
                }
            }
            else -> {}
        }


    }

    private fun getRNLibsToPreload(): MutableList<String> = mutableListOf<String>().apply {
        add("hermes")
        add("hermes_executor")
    }

    /**
     * The defaults fit the RC call from handleDynamicDownloadSuccess, which passes only the
     * context. Any exception thrown while loading is logged and swallowed, so callers get no sign
     * of failure.
     */
    private fun loadNativeLib(context: Context, libs: List<String> = listOf(), moduleType: DFMModuleType = DFMModuleType.DYNAMIC_RC) {
        try {
            when (moduleType) {
                DFMModuleType.DYNAMIC_RC -> {
                    when (soMode) {
                        "customLoc" -> {
                            // Searches filesDir/splitcompat first; if loadFromCustomLocation
                            // returns false, the libraries load through SplitInstallHelper
                            // instead.
                            val file = File(context.filesDir, "splitcompat")
                            Logger.d(TAG, "SO MODE CUSTOM LOC")
                            if (!loadFromCustomLocation(file)) {
                                FirebaseCrashlytics.getInstance()
                                        .log("Split source not found, loading using SplitHelper")
                                loadUsingSplitHelper(context)
                            }
                        }
                        "splitHelper" -> {
                            Logger.d(TAG, "SO_MODE_SPLIT_HELPER")
                            loadUsingSplitHelper(context)
                        }
                    }
                }

                DFMModuleType.DYNAMIC_RN -> {
                    libs.forEach {
                        Logger.d(TAG, "Loading library $it ")
                        SplitInstallHelper.loadLibrary(context, it)
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Error loading library after install")
        }
    }

    /**
     * Loads main, unity and il2cpp by name, in that order.
     */
    private fun loadUsingSplitHelper(context: Context) {
        SplitInstallHelper.loadLibrary(context, "main")
        SplitInstallHelper.loadLibrary(context, "unity")
        SplitInstallHelper.loadLibrary(context, "il2cpp")
    }

    /**
     * Loads by name from the SoLoader sources, which include the split folders that
     * addSoLoaderSource has prepended.
     */
    private fun loadFromSoLoader() {
        SoLoader.loadLibrary("unity", 0)
        SoLoader.loadLibrary("il2cpp", 0)
    }

    /**
     * Walks splitcompat/entry/native-libraries/folder and prepends each folder as a SoLoader
     * source. Returns true only if at least one folder was added and both libraries then loaded
     * without throwing. Any exception, including a null listFiles result, returns false, and the
     * caller then falls back to SplitInstallHelper.
     */
    private fun loadFromCustomLocation(file: File): Boolean {
        try {
            var splitFound = false
            if (file.exists() && file.isDirectory) {

                for (splitCompat in file.listFiles()) {

                    val libDir = File(splitCompat, "native-libraries")

                    if (libDir.exists() && file.isDirectory) {
                        for (splitFolder in libDir.listFiles()) {
                            Logger.d(TAG, "split folder${splitFolder.absolutePath}")
                            addSoLoaderSource(splitFolder)

                            splitFound = true
                        }
                    }
                }
            }
            if (splitFound) {
                FirebaseCrashlytics.getInstance()
                        .log("Split source found, loading using SoLoader")
                loadFromSoLoader()
                return true
            }

        } catch (dynamicException: Exception) {
            dynamicException.printStackTrace()
            Logger.e(TAG, dynamicException.cause?.message ?: "")
        }
        return false
    }

    private fun addSoLoaderSource(directory: File){
        // Prepending puts the folder ahead of sources registered earlier in SoLoader's search
        // order.
        SoLoader.prependSoSource(DirectorySoSource(directory, 1))
    }

    /**
     * The event is sent only on the RC Play Store flavor with DYNAMIC_RN_PS_BUILD set; otherwise
     * only the log line runs.
     */
    internal fun sendDynamicPSAnalyticsEvents(eventName: String) {
        Logger.e(
            TAG,
            "sendDynamicPSAnalyticsEvents :: Event Name is :: $eventName :: Current Flavour is RC PS:: ${FlavorManager.isRCPlaystoreFlavor()} :: Id Dynamic RN Build :: ${BuildConfig.DYNAMIC_RN_PS_BUILD}"
        )
        if (FlavorManager.isRCPlaystoreFlavor() && BuildConfig.DYNAMIC_RN_PS_BUILD) {
            // The device id is nested as JSON text in metadata_extra, not as an object.
            val deviceInfo = JSONObject().apply {
                put("deviceId", NativeUtil.getDeviceId1(KrakenApplication.getApplicationContext()))
            }.toString()
            val jsonObject = JSONObject()
            jsonObject.put("event", "gtm.download")
            jsonObject.put("id", eventName)
            jsonObject.put("url", "")
            jsonObject.put("userId", PreferenceManager.getInstance().userId)
            jsonObject.put("app_version", "400.28")
            jsonObject.put("metadata_extra", deviceInfo)
            // The timestamp is epoch milliseconds, stored as a string.
            jsonObject.put("timestamp", System.currentTimeMillis().toString())
            val payload = AnalyticsUtil.createAnalyticsPayload(jsonObject.toString())
            AnalyticsUtil.sendAnalyticsEvent(
                "clickStreamData",
                payload
            )
        }
    }
}

/**
 * Copies this file's bytes into file, overwriting its contents; use closes both streams even if
 * the copy throws, and any IOException reaches the caller.
 */
@Throws(IOException::class)
fun File.copyTo(file: File) {
        FileInputStream(this).use { inputStream ->
            FileOutputStream(file).use { outputStream->
                inputStream.copyTo(outputStream)
            }
        }
}
