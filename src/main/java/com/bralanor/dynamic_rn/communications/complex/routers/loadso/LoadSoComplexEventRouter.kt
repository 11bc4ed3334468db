/*
 * Routes load-SO events between the React Native layer and the native downloader. A LOAD_SO_FILE
 * request becomes either a download request for the zipped library or, when the library is already
 * downloaded, a load request. Each outgoing PGEvent carries a callback EventInfo that names the
 * next event this router handles, so a full run goes download, LOAD_SO_DOWNLOAD_RESPONSE, unzip,
 * LOAD_SO_UNZIP, load, LOAD_SO_LOADED. Fields such as libraryName, downloadFileName, fileUrl and
 * fileHashCode travel in the callback metaData so later steps can read them back. The comm
 * interface from the latest route call is kept in a field that checkForOTAFileStatusAndLoad uses
 * to send storage writes, so route must have run before that method.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.loadso

import android.util.Log

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.dynamicasset.DynamicAssetUtility
import com.bralanor.coregame.common.model.payload.MecPrimaryAssets
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.util.TreeMap

import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

class LoadSoComplexEventRouter : ComplexEventRouter {

    /**
     * Overwritten on every route call; because it is lateinit, reading it before the first route
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var globalCommInterface: ComplexLayerCommInterface

    companion object {
        const val TAG = "LoadSO_Router"

        /**
         * Event names this router claims; route dispatches on eventData.name, and any name without
         * a matching when branch falls through with no action.
         */
        val supportedEvents: List<String> =
            listOf(
                "LOAD_SO_FILE",
                "LOAD_SO_STORAGE_RESPONSE",
                "LOAD_SO_DOWNLOAD_RESPONSE",
                "LOAD_SO_LOADED",
                "LOAD_SO_UNZIP",
                "LOAD_SO_IN_PROGRESS",
                "LOAD_SO_COMPLETE"
            )
    }

    override fun route(
        commInterface: ComplexLayerCommInterface,
        pgEvent: PGEvent
    ) {
        // Stored before dispatch so helpers that send extra events use the interface of the
        // current call.
        globalCommInterface = commInterface
        Logger.d(TAG, "route")
        when (pgEvent.eventData.name) {
            "LOAD_SO_FILE" -> {
                Logger.d(TAG, "LOAD_SO_FILE -> "+Gson().toJson(pgEvent))
                // The download check is read before checkBothAssetTypesAndUpdateStatus runs, so
                // the branch below decides on the state from before that update.
                val isSODownloadRequired: Boolean =  DynamicAssetUtility.isSODownloadRequired()
                DynamicAssetUtility.checkBothAssetTypesAndUpdateStatus()
                if (isSODownloadRequired) {
                    // Requests libunity.zip under the library name unity; the worker's result
                    // comes back as LOAD_SO_DOWNLOAD_RESPONSE.
                    commInterface.onRouterResponse(
                        startAssetDownloadWorker(
                            "/libunity.zip",
                            "unity"
                        )
                    )
                }else {
                    // When no download is needed and isSODownloaded is also false, nothing is sent
                    // back for this event.
                    if(DynamicAssetUtility.isSODownloaded())
                    commInterface.onRouterResponse(
                        loadSoFile("unity")
                    )
                }


            }
            "LOAD_SO_DOWNLOAD_RESPONSE" ->{
                Logger.d(TAG, "LOAD_SO_DOWNLOAD_RESPONSE -> "+Gson().toJson(pgEvent))
                // Success needs both a positive response and a positive download status; if the
                // response check passes but the status check fails, neither branch runs and no
                // reply is sent.
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo) && RouterUtility.checkDownloadStatus(pgEvent)){
                    commInterface.onRouterResponse(performActionWithDownloadedFile(pgEvent))
                    FirebaseCrashlytics.getInstance().log("LoadSoComplexEventRouter:: download success")
                }else if (!RouterUtility.checkPgEventResponse(pgEvent.payloadInfo) ){
                    FirebaseCrashlytics.getInstance().log("LoadSoComplexEventRouter:: download failure")
                    // On a negative response the original payload and callback data are forwarded
                    // to rn_native_callback so the React Native side is told of the failure.
                    commInterface.onRouterResponse(
                        PGEvent(
                            EventInfo("rn_native_callback", "rn_native_callback"),
                            pgEvent.payloadInfo,
                            pgEvent.callbackData
                        ),
                        false,
                        true
                    )
                }

            }
            "LOAD_SO_LOADED" ->{
                Logger.d(TAG, "LOAD_SO_LOADED -> "+Gson().toJson(pgEvent))
                // A positive response records success in preferences and notifies
                // DynamicAssetUtility; a negative one records failure, forwards the payload, sends
                // analytics and deletes the file named by downloadFileName in filesDir.
                if(RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)){

                    setSoFileStatus(true)
                    DynamicAssetUtility.onSOFileLoaded()
                    FirebaseCrashlytics.getInstance().log("LoadSoComplexEventRouter:: So loaded")
                }else{
                    FirebaseCrashlytics.getInstance().log("LoadSoComplexEventRouter:: So not loaded")
                    setSoFileStatus(false)
                    commInterface.onRouterResponse(
                        PGEvent(
                            EventInfo("rn_native_callback", "rn_native_callback"),
                            pgEvent.payloadInfo,
                            pgEvent.callbackData
                        ),
                        false,
                        true
                    )
                    // sendLoadFailedAnalyticsEvent sends the analytics itself and returns the na
                    // placeholder event, and that placeholder is what gets routed here.
                    commInterface.onRouterResponse(sendLoadFailedAnalyticsEvent(pgEvent),
                        true, true)
                    // Reads downloadFileName from this event's metaData, which on the unzip path
                    // is carried forward from the original download request.
                    deleteDownloadedFile(pgEvent)
                }
            }
            "LOAD_SO_IN_PROGRESS" ->{
                // Progress and completion events are only logged.
                Logger.d(TAG, "LOAD_SO_IN_PROGRESS -> "+Gson().toJson(pgEvent))
            }
            "LOAD_SO_COMPLETE" ->{
                Logger.d(TAG, "LOAD_SO_COMPLETE -> "+Gson().toJson(pgEvent))
            }
            "LOAD_SO_UNZIP" -> {
                Logger.d(TAG, "LOAD_SO_UNZIP -> "+Gson().toJson(pgEvent))

                /**
                 * On a successful unzip, trigger loading of the SO file
                 */
                if(RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)){
                    Logger.d(TAG, "unzip success:: "+Gson().toJson(pgEvent))
                    // The load request built here keeps the unzip callback metadata, so the later
                    // LOAD_SO_LOADED event still holds downloadFileName and fileUrl.
                    commInterface.onRouterResponse(sendLoadSoEvent(pgEvent))
                    FirebaseCrashlytics.getInstance().log("LoadSoComplexEventRouter:: So unzip success")
                }else{
                    // A failed unzip is only logged; no reply is sent, so the caller gets no
                    // callback for this attempt.
                    Logger.d(TAG, "unzip failed:: "+Gson().toJson(pgEvent))
                    FirebaseCrashlytics.getInstance().log("LoadSoComplexEventRouter:: So unzip failed")
                }
            }
        }
    }

    /**
     * To trigger the event for loading SO file
     */
    private fun loadSoFile(libName: String): PGEvent {
        // The payload is a hand-built JSON string whose fileDest is the current activity's
        // filesDir, or an empty string when no activity is current; the callback carries no
        // metaData, unlike the one from sendLoadSoEvent.
        val soLoaderEvent = PGEvent(
            EventInfo("load", "downloader"),
            "{\"libraryName\":\"" + libName + "\",\"fileDest\":\"" + (KrakenApplication.getCurrentActivity()?.filesDir ?: "") + "\"}",
            EventInfo("LOAD_SO_LOADED", "rn_native_callback")
        )
        return soLoaderEvent
    }

    /**
     * Event for trigger load SO
     */
    private fun sendLoadSoEvent(pgEvent: PGEvent): PGEvent {
        try {
            // metaData is the callback metadata written by performActionWithDownloadedFile; if it
            // is null, toString yields the text null, which JSONObject rejects, so control lands
            // in the catch.
            val metaData = JSONObject(pgEvent.eventData.metaData.toString())
            val libName = metaData.optString("libraryName")

            val soLoaderEvent = PGEvent(
                EventInfo("load", "downloader"),
                "{\"libraryName\" : \"" + libName + "\", \"fileDest\" : \"" + KrakenApplication.getApplicationContext().filesDir + "\"}",
                EventInfo("LOAD_SO_LOADED", "rn_native_callback", pgEvent.eventData.metaData)
            )
            return soLoaderEvent
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Returned when metadata parsing fails; an event with name and type na serves as the
        // placeholder result throughout this router.
        return PGEvent(
            EventInfo("na", "na"),
            "{}",
            EventInfo("na", "na")
        )
    }

    /**
     * Check for SO file status if it's not present then fire the event for downloading the file
     * If present, fire the event for loading the SO
     */
    private fun checkForOTAFileStatusAndLoad(pgEvent: PGEvent): PGEvent {


        // payloadInfo must be JSON whose result field is itself a JSON string; parse errors here
        // are not caught and propagate to the caller.
        val response =
            JSONObject(JSONObject(pgEvent.payloadInfo).optString("result"))
        val metaData = JSONObject(pgEvent.eventData.metaData ?: "")
        val fileCode = metaData.optString("fileCode")
        val downloadFileName = metaData.optString("downloadFileName")
        val libraryName = metaData.optString("libraryName")
        val fileHashCode = metaData.optString("fileHashCode")
        val fileVersion = getRequiredVersionForSOfile(fileCode)

        // result maps each fileCode to a stored value, and a blank or missing value is treated as
        // not downloaded.
        val isDownloaded = response.optString(fileCode)
        if (isDownloaded.isBlank()) {
            // When a worker for this code is reported as running, an na event is returned instead
            // of a second download request.
            if (isWorkerRunningOrEnqueued(fileCode)) {
                Logger.d(TAG, "Working is already running, returning")
                return PGEvent(
                    EventInfo("na", "na")
                )
            }

            // Two preference writes go out first: key fileCode is set to an empty string, and key
            // fileCode plus version is set to the required version, or empty when none is found;
            // for fileCode abc the keys are abc and abcversion.
            val payload = JSONArray()
            payload.put(
                RouterUtility.createSingleSPRequest(
                    "sprefLoggedInOnce",
                    "string",
                    "set", fileCode, ""
                )
            )
            payload.put(
                RouterUtility.createSingleSPRequest(
                    "sprefLoggedInOnce",
                    "string",
                    "set", fileCode + "version", fileVersion
                        ?: ""
                )
            )
            val requestData = JSONObject()
            requestData.put("requestArray", payload)
            // Sent through the stored interface rather than returned, because the return value
            // carries the download request; its reply arrives as LOAD_SO_IN_PROGRESS, which route
            // only logs.
            globalCommInterface.onRouterResponse(
                PGEvent(
                    EventInfo(
                        "spevent",
                        "storage",
                    ), requestData.toString(), EventInfo("LOAD_SO_IN_PROGRESS", "rn_native_callback")
                )
            )

            // Trigger the event
            return startAssetDownloadWorker(downloadFileName, libraryName)
        } else {

            // Already downloaded, so a load request is built directly, with fileDest falling back
            // to an empty string when no activity is current.
            val file = KrakenApplication.getCurrentActivity()?.filesDir
            return PGEvent(
                EventInfo(
                    "load",
                    "downloader"
                ), "{\"libraryName\":\"" + libraryName + "\",\"fileDest\":\"" + (file ?: "") + "\"}",
                EventInfo("LOAD_SO_LOADED", "rn_native_callback")
            )

        }
    }

    /**
     * After successful download,
     * check the result for download and trigger unzip event
     */
    fun performActionWithDownloadedFile(pgEvent: PGEvent): PGEvent {
        // metaData here is the requestInfo JSON attached by startAssetDownloadWorker, and its four
        // fields are copied forward into the unzip callback.
        val metaData =
            JSONObject(pgEvent.eventData.metaData ?: "")
        val fileUrl = metaData.optString("fileUrl")
        val libraryName = metaData.optString("libraryName")
        val fileHashCode = metaData.optString("fileHashCode")
        val downloadFileName = metaData.optString("downloadFileName")
        val response =
            JSONObject(JSONObject(pgEvent.payloadInfo).optString("result"))
        // workerResult is a JSON string that holds an array; only the first entry's downloadPath
        // is used, and an empty array yields the na placeholder.
        val result = JSONArray(response.optString("workerResult"))
        if (result.length() < 1) {
            return PGEvent(
                EventInfo("na", "na"),
                "{}",
                EventInfo("na", "na")
            )
        }
        // The cast requires the first entry to be a JSON object; any other type throws
        // ClassCastException, which nothing here catches.
        val downloadInfo = result.get(0)
        val downloadFilePath =
            (downloadInfo as JSONObject).optString("downloadPath")

        Log.d(TAG, "so downloadFilePath :: $downloadFilePath")

        val downloadFile =
            File(downloadFilePath)

        // If no file exists at downloadPath, the na placeholder is returned and no unzip is
        // requested.
        if (downloadFile.exists()) {

            /**
             * Storing the downloaded file details in the metadata
             */
            val callbackDataMetadata = JSONObject()
            callbackDataMetadata.put("soFilePath", downloadFile.path)
            // fileVersion is a fixed literal and is not read from the download metadata.
            callbackDataMetadata.put("fileVersion", "v2")
            callbackDataMetadata.put("fileHashCode", fileHashCode)
            callbackDataMetadata.put("downloadFileName", downloadFileName)
            callbackDataMetadata.put("fileUrl", fileUrl)
            callbackDataMetadata.put("libraryName", libraryName)

            // This local shadows the parameter; it unzips from downloadPath into filesDir, and its
            // LOAD_SO_UNZIP callback carries the metadata that sendLoadSoEvent and
            // deleteDownloadedFile read later.
            val pgEvent = PGEvent(
                EventInfo("unzip", "downloader"),
                "{\"fileSource\" : \"" + downloadFilePath + "\", \"fileDest\" : \"" + KrakenApplication.getApplicationContext().filesDir.absolutePath + "\"}",
                EventInfo(
                    "LOAD_SO_UNZIP",
                    "rn_native_callback",
                    callbackDataMetadata.toString()
                )
            )
            return pgEvent
        }

        return PGEvent(
            EventInfo("na", "na"),
            "{}",
            EventInfo("na", "na")
        )
    }

    /**
     * Update the log for file load failure
     */
    private fun sendLoadFailedAnalyticsEvent(pgEvent: PGEvent): PGEvent {

        // Errors while building or sending the analytics event are printed and swallowed, so the
        // caller still receives the placeholder event.
        try {
            val metaData = JSONObject(pgEvent.eventData.metaData ?: "")
            val fileUrl = metaData.optString("fileUrl")
            val libraryName = metaData.optString("libraryName")
            val assetDownloaderAnalyticsData =
                NativeUtil.getAssetDownloaderAnalyticsMetadata(fileUrl, -1L, libraryName)
            AnalyticsUtil.trackEventWithoutMetaData(
                "clickStreamData",
                "action_failed",
                "assetDownloader/soLoadingFailed",
                assetDownloaderAnalyticsData
            )
        }catch (e :Exception){
            e.printStackTrace()
        }

        return PGEvent(
            EventInfo("na", "na"),
            "{}",
            EventInfo("na", "na")
        )
    }


    private fun startAssetDownloadWorker(
        fileName: String,
        libName: String
    ): PGEvent {
        // The download URL is built from the base URL, build number and SO MD5, while fileName
        // only names the local file; with base B, build 12 and md5 ab it becomes
        // B/12/unity_lib/ab/libunity.zip.
        val baseUrl = DynamicAssetUtility.getAssetBaseUrl()
        val md5 = DynamicAssetUtility.getSOmd5()
        val loadUrl ="${baseUrl}/${DynamicAssetUtility.getBuildNo()}/unity_lib/${md5}/libunity.zip"
        Logger.d(TAG, "loadUrl:: "+loadUrl)
        // The request id contains Math.random(), so repeated calls for the same library get
        // different ids.
        val mRequestInfo =
            RouterUtility.createDownloadPayload(
                "rn_load_so_" + Math.random() + "_" + libName,
                loadUrl,
                fileName,
                md5
            )

        // requestInfo travels as the callback metaData and returns inside
        // LOAD_SO_DOWNLOAD_RESPONSE, where performActionWithDownloadedFile reads these four keys.
        val requestInfo = JSONObject()
        requestInfo.put("fileUrl", loadUrl)
        requestInfo.put("libraryName", libName)
        requestInfo.put("downloadFileName", fileName)
        requestInfo.put("fileHashCode", md5)

        val requestInfoArray = JSONArray()
        requestInfoArray.put(mRequestInfo)

        val payloadData = RouterUtility.createDownloadRequest(
            requestInfoArray,
            null,
            null,
            null,
            true,
            null,
            0,
            null,
            null,
            null
        )
        return  PGEvent(
            EventInfo(
                "download",
                "downloader"
            ), payloadData,
            EventInfo(
                "LOAD_SO_DOWNLOAD_RESPONSE",
                "rn_native_callback",
                requestInfo.toString()
            )
        )
    }

    /***
     * Reports whether a download worker for the file is already running or enqueued;
     * currently always reports none
     */
    private fun isWorkerRunningOrEnqueued(fileCode: String): Boolean {
        KrakenApplication.getCurrentActivity()
        return false
    }

    /**
     * For download id x the tag is downloadID:x.
     */
    private fun getWorkerTag(downloadId: String): String {
        return "downloadID:$downloadId"
    }

    private fun deleteDownloadedFile(pgEvent: PGEvent) {
        try {
            val metaData = pgEvent.eventData.metaData
            val metaDataJson = JSONObject(metaData ?: "")
            val downloadFileName = metaDataJson.optString("downloadFileName")
            // The archive is looked up in filesDir by name, not by the downloadPath that the
            // worker reported.
            val file = File(KrakenApplication.getApplicationContext().filesDir, downloadFileName)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            // JSON or IO errors are sent to Crashlytics and swallowed, so they never propagate out
            // of route's failure branch.
            CrashlyticsUtility.logException(e)
            e.printStackTrace()
        }
    }

    /**
     * Fetches the file version for a given file code from the MEC primary assets
     * and returns the appropriate version for that file.
     *
     * @param fileCode The code of the file to fetch the version for.
     * @return The version of the file, or null if no version is found or an exception occurs.
     */
    fun getRequiredVersionForSOfile(fileCode: String): String? {
        try {
            // The cast throws when the runtime var is missing or has another type, and the catch
            // turns that into a null result.
            val mecPrimaryAssets =
                KrakenApplication.getRuntimeVars().get("mecPrimaryAssets") as MecPrimaryAssets
            val versionMap =
                mecPrimaryAssets.soLibrary?.get(fileCode)?.versionMap ?: TreeMap<Int, String>()

            /**
             * In versionMap, every App Code is mapped with a version.
             * That version value is returned based on the appCode of the current game.
             */
            val mapEntry = versionMap.floorEntry(408)
            if (mapEntry != null) {
                return mapEntry.value
            }
        } catch (e: Exception) {
            CrashlyticsUtility.logException(e)
            e.printStackTrace()
        }
        return null
    }



    private fun setSoFileStatus(status: Boolean){
        // Writes SO_FILE_DOWNLOAD_STATUS into the sprefLoggedInOnce store first, so the combined
        // asset-status refresh that follows reads the new value.
        PreferenceManager.getInstance().setBoolean(
            KrakenApplication.getApplicationContext(),
            "sprefLoggedInOnce",
            "SO_FILE_DOWNLOAD_STATUS",
            status
        )
        DynamicAssetUtility.checkBothAssetTypesAndUpdateStatus()
    }
}
