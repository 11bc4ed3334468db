/*
 * Coordinates the download of dynamic assets and tracks completion of both those assets and the SO
 * file through shared preference flags. On first access the object reads a batch size from runtime
 * vars. In dynamic-asset builds it also loads the asset manager's JSON and copies matching
 * background download statuses into preferences. downloadRequiredAssets removes deprecated assets,
 * creates one folder per download-URL key and posts one event-bus download request per batch. The
 * status methods read DYNAMIC_ASSET_DOWNLOAD_STATUS, SO_FILE_DOWNLOAD_STATUS and SO_FILE_HASH from
 * the "sprefLoggedInOnce" preferences, and the SNL callback meta is a string held in memory for
 * callers.
 */
package com.bralanor.coregame.common.dynamicasset

import android.util.Log

import com.bralanor.coregame.BuildConfig
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.dynamicasset.config.AddressableInfo
import com.bralanor.coregame.common.pc.downloadAssets.DownloadUtility
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import org.apache.commons.collections4.ListUtils
import org.json.JSONArray
import org.json.JSONObject

object DynamicAssetUtility: BaseDynamicAssetManager() {
    private val TAG = "DynamicAssetUtility"
    /**
     * Built with the application context when the object is first accessed, and used by every
     * asset query below.
     */
    private val dynamicAssetManager : DynamicAssetManager= DynamicAssetManager(KrakenApplication.getApplicationContext())
    private val callbackType = "rn_native_callback"
    private val callbackName = "DYNAMIC_ASSET_DOWNLOAD_SUCCESS"
    /**
     * Default of 10 assets per download request, replaced in init by the runtime var when that
     * lookup succeeds.
     */
    private var BATCH_DOWNLOAD_SIZE = 10


    private var snlCallbackMeta : String ?= null

    init {
        try {
            // If the lookup throws, the batch size stays at 10.
            BATCH_DOWNLOAD_SIZE = RunTimeVarsUtility.getIntRunTimeVar("dynamicWorkerBatchSize", 10)
            Log.e(TAG, "batch download count from zk $BATCH_DOWNLOAD_SIZE")
        } catch (e: Exception) {
            e.printStackTrace()
        }
       // loadJson runs before the sync because the sync matches entries against
       // addressableContentInfo; in other builds neither step runs.
       if(BuildConfig.UNITY_DYNAMIC_ASSET_BUILD) {
           dynamicAssetManager.loadJson()
           //copy background download statuses of known assets into shared prefs
           syncDownloadStatusWithDownloadMod()
       }
    }


    private fun cleanupDeprecatedAssets() {
        dynamicAssetManager.cleanupDeprecatedAssets()
    }

    /**
     * The source is the base URL and file name joined with no separator, so the URL must end with
     * one. For url "u/", name "a" and path "p", fileSource is "u/a" and fileDest is "p/a". The
     * name is also the downloadId.
     */
    private fun generateDownloadReqPayload(file: AddressableInfo, url: String?): JSONObject {
        val fileDownloadRequestObj = JSONObject()
        fileDownloadRequestObj.put("downloadId", file.name.toString())
        fileDownloadRequestObj.put("fileSource", url + file.name)
        fileDownloadRequestObj.put("fileDest", "${file.path}/${file.name}")
        fileDownloadRequestObj.put("workPolicy", 0)
        fileDownloadRequestObj.put("fileHash", file.md5)
        fileDownloadRequestObj.put("enableAnalytics", false)
        return fileDownloadRequestObj
    }

    private fun createAssetFolder(entry : Map.Entry<String, String>) {
        DownloadUtility.createAssetDirectoryIfNotExist(entry.key,false)
    }

    fun getBuildNo(): Int? {
        return dynamicAssetManager.getBuildNo()
    }

    fun getSOmd5(): String? {
        return dynamicAssetManager.getSOmd5();
    }

    /**
     * Wraps one batch in a PGEvent sent to "download"/"downloader", with an output event of
     * DYNAMIC_ASSET_DOWNLOAD_SUCCESS of type rn_native_callback that names where results are
     * routed.
     */
    private fun generateDownloadRequest(fileArray: JSONArray) {
        val eventInfoInput = EventInfo("download",
                                       "downloader")
        val inputParam = JSONObject()
        inputParam.put("requestArray", fileArray)
        inputParam.put("workPolicy", 0)
        inputParam.put("enableAnalytics",false)
        val eventInfoOutput = EventInfo(callbackName, callbackType)
        val pgEvent = PGEvent(eventInfoInput, inputParam.toString(), eventInfoOutput)
        KrakenApplication.getEventBus().postEvent(pgEvent)
    }

    fun downloadRequiredAssets() {
        if(!BuildConfig.UNITY_DYNAMIC_ASSET_BUILD) return
        Log.d(TAG, "downloadRequiredAssets: called")
        cleanupDeprecatedAssets()
        val assetList: ArrayList<AddressableInfo> = dynamicAssetManager.getAssetsForDownload()
        val downloadUrlMap: Map<String, String> = dynamicAssetManager.getDownloadUrlMap()
        // Folders are created for every path key before any request is posted, so each fileDest
        // directory already exists.
        downloadUrlMap.entries.forEach(){
            createAssetFolder(it)
        }
        // The started event reports the full list size, not a per-batch count.
        handleStartAnalytics(assetList.size)
        // Splits the list into consecutive batches; 23 assets with a size of 10 give batches of
        // 10, 10 and 3, and an empty list gives no requests.
        val listOfLists = ListUtils.partition(assetList, BATCH_DOWNLOAD_SIZE)

        for (list in listOfLists) {
            val fileDownloadRequestObjectList = JSONArray()
            for (file in list) {
                // The URL is found by the file's path, the same key the folders were created from;
                // a path missing from the map yields a null url.
                val url = downloadUrlMap.get(file.path)
                fileDownloadRequestObjectList.put(generateDownloadReqPayload(file, url))
                Log.d(TAG, "downloadRequiredAssets: ${file.name}")
            }
            generateDownloadRequest(fileDownloadRequestObjectList)
        }
    }

    private fun syncDownloadStatusWithDownloadMod() {
        Logger.d("DynamicAssetUtil", "Sync block "+PreferenceManager.getInstance().getBgDownloadStatusMap().entries.size)
        // An entry is copied only when its value equals the md5 of some known addressable; if
        // addressableContentInfo is null, nothing is copied.
        PreferenceManager.getInstance().getBgDownloadStatusMap().entries.map {
            val isPresent = dynamicAssetManager.addressableContentInfo?.addressableInfo?.firstOrNull { i -> (it.value == i.md5) }
            if(isPresent != null) {
                Logger.d("DynamicAssetUtil", "Sync block bg element found -- Syncing")
                PreferenceManager.getInstance().setDynamicAssetStatus(it.key,it.value)
            }
        }
        //delete temp map
        PreferenceManager.getInstance().deleteTempStatusFromModule()
    }


    private fun handleStartAnalytics(requiredCount : Int) {
        // No started event is sent when nothing needs downloading.
        if (requiredCount > 0) {
            AnalyticsUtil.sendAnalyticsEvent("clickStreamData",
                                              AnalyticsUtil.createAnalyticsPayload(AnalyticsUtil.generateAnalyticsEventData(
                                              "action_succeeded",
                                              "dynamic_asset_download_started",
                                              JSONObject().apply {
                                               put("requiredCount",requiredCount)
                                              }.toString(),
                                              "dynamic_asset_download_started")),"","")
        }
    }

    private fun handleCompletedAnalytics(downloadedCount: Int) {
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData",
                                   AnalyticsUtil.createAnalyticsPayload(AnalyticsUtil.generateAnalyticsEventData(
                                           "action_succeeded",
                                           "dynamic_asset_download_completed",
                                           JSONObject().apply {
                                               put("downloadedCount",downloadedCount)
                                           }.toString(),
                                           "dynamic_asset_download_completed")),"","")
    }

    /**
     * Non-dynamic builds always count as complete. Otherwise both flags must be true, and the
     * stored result is rewritten to false when they are not.
     */
    fun checkBothAssetTypesAndUpdateStatus() {
        var dynamicAssetStatus = PreferenceManager.getInstance().getBoolean(
                KrakenApplication.getApplicationContext(),"sprefLoggedInOnce","DYNAMIC_ASSET_DOWNLOAD_STATUS",false)
        val soFileStatus = PreferenceManager.getInstance().getBoolean(
                KrakenApplication.getApplicationContext(),"sprefLoggedInOnce","SO_FILE_DOWNLOAD_STATUS",false)
        if((soFileStatus == true && dynamicAssetStatus == true) || !BuildConfig.UNITY_DYNAMIC_ASSET_BUILD) {
            updateDownloadStatusSharedPrefs(true)
            // Reports the download count held in preferences at this moment.
            handleCompletedAnalytics(dynamicAssetDownloadCount())
            Log.e(TAG, "checkBothAssetTypesAndUpdateStatus: BOTH_SO_AND_ASSET_DOWNLOADED" )
        } else {
            updateDownloadStatusSharedPrefs(false)
            Log.e(TAG, "checkBothAssetTypesAndUpdateStatus: BOTH_SO_AND_ASSET_NOT_DOWNLOADED" )
        }
    }

    /**
     * Unlike checkBothAssetTypesAndUpdateStatus, this stores true only on success and leaves
     * stored status untouched on failure.
     */
    fun isDynamicAssetAndSODownloaded() : Boolean {
        if(!BuildConfig.UNITY_DYNAMIC_ASSET_BUILD) return true
        val dynamicAssetStatus = PreferenceManager.getInstance().getBoolean(KrakenApplication.getApplicationContext(),"sprefLoggedInOnce","DYNAMIC_ASSET_DOWNLOAD_STATUS",false)
        val soFileStatus = PreferenceManager.getInstance().getBoolean(KrakenApplication.getApplicationContext(),"sprefLoggedInOnce","SO_FILE_DOWNLOAD_STATUS",false)
        if((soFileStatus == true && dynamicAssetStatus == true)) {
            updateDownloadStatusSharedPrefs(true)
            return true
        }
        return false
    }

    fun isSODownloadRequired() : Boolean {
        val isAssetBundledWithAppInstall = BuildConfig.IS_UNITY_SO_BUNDLED
        val isSoDownloaded = PreferenceManager.getInstance().getBoolean(KrakenApplication.getApplicationContext(),"sprefLoggedInOnce","SO_FILE_DOWNLOAD_STATUS",false)
        val hash = PreferenceManager.getInstance().getString(KrakenApplication.getApplicationContext(),"sprefLoggedInOnce","SO_FILE_HASH","")
        val currentHash = getSOmd5()
        // Bundled builds never require a download. Otherwise a download is needed when the SO file
        // is not marked downloaded, or when it is but the stored hash differs from the current
        // md5. For example, downloaded with hash "x" and a current md5 of "y" gives true.
        return !isAssetBundledWithAppInstall &&(isSoDownloaded == false || (isSoDownloaded == true && hash != currentHash) )
    }

    fun isSODownloaded(): Boolean {
        val soFileStatus = PreferenceManager.getInstance().getBoolean(KrakenApplication.getApplicationContext(),"sprefLoggedInOnce","SO_FILE_DOWNLOAD_STATUS",false)
        return soFileStatus == true
    }

    fun onSOFileLoaded() {
        Log.e("DUtilonSOLoaded", "DYNAMIC_ISSUE - Count ${dynamicAssetDownloadCount()}")
        // Saving the current md5 makes isSODownloadRequired return false on later calls until the
        // md5 changes; a null md5 is stored as an empty string.
        PreferenceManager.getInstance().setString(
            KrakenApplication.getApplicationContext(),
            "sprefLoggedInOnce",
            "SO_FILE_HASH",
            getSOmd5() ?: ""
        )
        // The RN status update is sent only when both the assets and the SO file are marked
        // downloaded.
        if(isDynamicAssetAndSODownloaded()) {
                updateDownloadedStatusToRN()
        }
    }

    fun checkIfAssetDownloadComplete() : Boolean{
        val count = dynamicAssetDownloadCount()
        val reqAssetCount = dynamicAssetManager.getRequiredAssetCount()?:0
        // A required count of null or zero gives false even when the downloaded count matches, and
        // so does any mismatch, such as 4 downloaded of 5 required.
        if(reqAssetCount>0 && count == reqAssetCount) return true
        return false
    }

    fun dynamicAssetDownloadCount() :Int{
        return PreferenceManager.getInstance().dynamicAssetDownloadCount
    }


    /**
     * Sets the same field as setSnlCallbackMeta and also logs the call.
     */
    fun setSNLRequestMeta(snlCallbackMeta : String?) {
        Log.e("DyamicAssetRouter", "setSNLRequestMeta: SET_SNL_CALLBACK_META" )
        this.snlCallbackMeta= snlCallbackMeta
    }

    fun setSnlCallbackMeta(snlCallbackMeta: String?) {
       this.snlCallbackMeta = snlCallbackMeta
   }

   fun getSnlCallbackMeta() = snlCallbackMeta

    fun getAssetBaseUrl(): String? {
      return  dynamicAssetManager.getBaseUrl();
    }
}
