/*
 * Starts Unity asset downloads for one game type and reports their status to the React Native side
 * through ComplexLayerCommInterface. downloadPCUnityAssets either reports success at once, or
 * picks the newest matching config, compares it with the stored version, and posts one downloader
 * event per asset. Results come back as GameAssetConfigModel objects on KrakenRxBus, or through
 * sendAssetsStatus. Each result sets downloadStatusEnum and downloadAssetsCallbackModel, saves the
 * status in PreferenceManager, posts the status on the bus and sends a reply through
 * commInterface. commInterface and downloadAssetsCallbackModel are lateinit, so a method that
 * replies needs downloadPCUnityAssets or sendAssetsStatus to have set commInterface first.
 */
package com.bralanor.coregame.common.pc.downloadAssets

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.bralanor.coregame.BuildConfig
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.dynamicasset.DynamicAssetUtility
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.pc.AssetsDownloadStatusCallback
import com.bralanor.coregame.common.pc.downloadAssets.enums.DownloadStatusEnum
import com.bralanor.coregame.common.pc.downloadAssets.enums.GameTypeEnum
import com.bralanor.coregame.common.pc.models.DownloadAssetsCallbackModel
import com.bralanor.coregame.common.pc.models.GameAssetConfigModel
import com.bralanor.coregame.common.pc.models.UnityAssetDownloadConfig
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.rxbus.KrakenRxBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance, which keeps one per
 * GameTypeEnum; fields therefore keep their values from one download request to the next.
 */
class AssetDownloadManager private constructor() : AssetsDownloadStatusCallback {

    /**
     * Stays 0F while no version is stored, so any configured asset version above zero triggers a
     * download. It is never reset, so it keeps the value from an earlier call when the preference
     * is empty.
     */
    var currentAssetVersion = 0F

    /**
     * Holds -1 until downloadPCUnityAssets sets it; it goes into every callback model and keys the
     * saved asset status.
     */
    private var gameId = -1

    /**
     * Reading any of these lateinit fields before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var downloadStatusEnum: DownloadStatusEnum
    var localAssetsVersion: UnityAssetDownloadConfig? = null
    lateinit var downloadAssetsCallbackModel: DownloadAssetsCallbackModel
    lateinit var commInterface: ComplexLayerCommInterface

    // for poker, ludo
    var downloadableAssetsList = arrayListOf<Pair<String, Boolean>>()

    var downloadStatusCount = 0

    /**
     * The request that started the download; its eventData type and callbackData metaData address
     * the replies built in sendAssetsDownloadsEventRn.
     */
    var pgEvent: PGEvent? = null

    /**
     * Set on the first observer subscription so later calls on the same instance do not stack
     * further bus subscribers.
     */
    private var isObservingAssetsStatus = false

    /**
     * Returns true only when every flag is true, so an empty list counts as complete.
     */
    private fun checkDownloadAssetsStatus(downloadStatusList: ArrayList<Pair<String, Boolean>>): Boolean {
        for (eachPair in downloadStatusList) {
            if (!eachPair.second) {
                return false
            }
        }
        return true
    }


    /**
     * True only when every entry in assetPath has downloadStatus set; an assetPath with no entries
     * counts as fully downloaded.
     */
    private fun checkDownloadStatus(it: GameAssetConfigModel): Boolean {
        for (each in it.assetPath) {
            if (!each.downloadStatus) {
                return false
            }
        }
        return true
    }

    /**
     * Builds a "download" event for the "downloader" target holding a single request. Its
     * downloadId, lookupName plus "_" plus the URL, is the same key that startDownloadingAssets
     * stores in downloadableAssetsList. The reply goes to callbackName on "rn_native_callback".
     * For a lookupName L and file name f, fileDest is "L/f".
     */
    private fun createEventsForDownloadAssetsPoker(
        assetUrl: String, fileName: String,
        gameTypeEnum: GameTypeEnum,
        callbackName: String, autoUpdateEnabled : Boolean?=false
    ): PGEvent {

        // The asset-bundle directory is created before the request is sent; the result of mkdirs
        // is not checked.
        val defaultFilePath =
            DownloadUtility.getFilePathForSavingAssetBundle(gameTypeEnum.gameID, false)
        if (defaultFilePath.exists() == false) {
            defaultFilePath.mkdirs()
        }
        val fileDestArrayTemp = JSONObject().apply {
            put("downloadId", "${gameTypeEnum.lookupName}_${assetUrl}")
            put("fileSource", assetUrl)
            put("fileDest", "${gameTypeEnum.lookupName}/${fileName}")
            put("workPolicy", 0)
            put("enableAnalytics", false)
        }
        val requestArray = JSONArray().put(fileDestArrayTemp)
        var eventInfo = EventInfo("download", "downloader")
        val eventData = JSONObject().apply {
            put("requestArray", requestArray)
            put("workPolicy", 0)
            put("enableAnalytics", false)
            // This flag is the only field in which this builder differs from the splash builder;
            // only the LUDO branch passes true.
            put("autoUpdateEnabled", autoUpdateEnabled)
        }.toString()
        val eventResponseInfo = EventInfo(callbackName, "rn_native_callback")

        return PGEvent(eventInfo, eventData, eventResponseInfo)
    }

    /**
     * Same request shape as createEventsForDownloadAssetsPoker, but the event data has no
     * autoUpdateEnabled key.
     */
    private fun createEventsForDownloadAssetsPokerSplash(
        assetUrl: String, fileName: String,
        gameTypeEnum: GameTypeEnum,
        callbackName: String
    ): PGEvent {

        val defaultFilePath =
            DownloadUtility.getFilePathForSavingAssetBundle(gameTypeEnum.gameID, false)
        if (defaultFilePath.exists() == false) {
            defaultFilePath.mkdirs()
        }
        val fileDestArrayTemp = JSONObject().apply {
            put("downloadId", "${gameTypeEnum.lookupName}_${assetUrl}")
            put("fileSource", assetUrl)
            put("fileDest", "${gameTypeEnum.lookupName}/${fileName}")
            put("workPolicy", 0)
            put("enableAnalytics", false)
        }
        val requestArray = JSONArray().put(fileDestArrayTemp)
        var eventInfo = EventInfo("download", "downloader")
        val eventData = JSONObject().apply {
            put("requestArray", requestArray)
            put("workPolicy", 0)
            put("enableAnalytics", false)
        }.toString()
        val eventResponseInfo = EventInfo(callbackName, "rn_native_callback")

        return PGEvent(eventInfo, eventData, eventResponseInfo)
    }

    /**
     * Uses a fixed "snl" prefix for downloadId and fileDest and a fixed success callback name, and
     * its per-file request has no workPolicy.
     */
    @Throws(JSONException::class)
    private fun createEventsForDownloadAssetsSnl(assetUrl: String, fileName: String): PGEvent {
        val defaultFilePath =
            DownloadUtility.getFilePathForSavingAssetBundle(GameTypeEnum.SNL.gameID, false)
        if (defaultFilePath.exists() == false) {
            defaultFilePath.mkdirs()
        }
        val fileDestArrayTemp = JSONObject().apply {
            put("downloadId", "snl_${assetUrl}")
            put("fileSource", assetUrl)
            put("fileDest", "snl/${fileName}")
            put("enableAnalytics", false)
        }
        val requestArray = JSONArray().put(fileDestArrayTemp)
        var eventInfo = EventInfo("download", "downloader")
        val eventData = JSONObject().apply {
            put("requestArray", requestArray)
            put("workPolicy", 0)
            put("enableAnalytics", false)

        }.toString()
        val eventResponseInfo = EventInfo("START_SNL_ASSET_DOWNLOAD_SUCCESS", "rn_native_callback")

        return PGEvent(eventInfo, eventData, eventResponseInfo)
    }

    /**
     * The Disposable from subscribe is dropped, hence the CheckResult suppression. The
     * subscription stays on the bus and filters on the gameTypeEnum passed in the first call.
     */
    @SuppressLint("CheckResult")
    private fun observerAssetsDownloadingStatus(gameTypeEnum: GameTypeEnum) {
        // Only the first call adds a subscription, and it reacts only to this game's
        // GameAssetConfigModel events.
        if (isObservingAssetsStatus) {
            return
        }
        isObservingAssetsStatus = true
        KrakenRxBus.toObservable()
            .subscribe { o: Any? ->
                if (o is GameAssetConfigModel && o.gameId == gameTypeEnum.gameID.toString()) {
                    // Success path: the bundle's assetCodeVersion is stored as the local version,
                    // keyed by the game type's id, so the next version check in
                    // downloadPCUnityAssets can skip the download.
                    if (checkDownloadStatus(o)) {
                        PreferenceManager.getInstance().saveLocalSnlAssetsVersion(
                            o.assetCodeVersion.toString(), gameTypeEnum.gameID.toString()
                        )
                        downloadStatusEnum = DownloadStatusEnum.DOWNLOAD_SUCCESS

                        // The shared-object check applies only to game types that require it, in
                        // builds without a bundled .so, and while the .so is still not downloaded.
                        val checkSoFileStatus =
                            gameTypeEnum.unitySOChkRequired && !BuildConfig.IS_UNITY_SO_BUNDLED && !DownloadUtility.getSODownloadStatus()

                        if (checkSoFileStatus) {// SO file missing: report a failure
                            val exception = Exception("So file not downloaded")
                            FirebaseCrashlytics.getInstance().recordException(exception)
                            downloadAssetsCallbackModel = DownloadAssetsCallbackModel(
                                gameId, "SNL_ERROR", DownloadStatusEnum.DOWNLOAD_FAILED.downloadStatus
                            )
                        } else {
                            downloadAssetsCallbackModel = DownloadAssetsCallbackModel(
                                gameId, null, downloadStatusEnum.downloadStatus
                            )
                        }
                    } else {
                        val exception = Exception("Assets not downloaded")
                        FirebaseCrashlytics.getInstance().recordException(exception)
                        downloadStatusEnum = DownloadStatusEnum.DOWNLOAD_FAILED
                        downloadAssetsCallbackModel = DownloadAssetsCallbackModel(
                            gameId, "SNL_ERROR", downloadStatusEnum.downloadStatus
                        )
                    }
                    // Both outcomes save the status under the gameId field, while the version
                    // above is keyed by gameTypeEnum.gameID.
                    PreferenceManager.getInstance().saveLocalGameAssetsStatus(
                        DownloadStatusEnum.getDownloadingAssetsStatus(downloadStatusEnum), gameId
                    )

                    // The bus event goes out before the reply, so bus listeners see the new status
                    // no later than the React Native side.
                    KrakenRxBus.sendEvent(downloadStatusEnum)
                    sendAssetsDownloadsEventRn()
                }
            }
    }

    /**
     * Drops the reply when a success is reported for gameId 4 while dynamic assets or the .so are
     * still missing. Any other status, including in-progress and failure, goes through, and the
     * status travels inside the "result" JSON.
     */
    private fun sendAssetsDownloadsEventRn() {
        if (downloadAssetsCallbackModel.status == DownloadStatusEnum.DOWNLOAD_SUCCESS.downloadStatus && !DynamicAssetUtility.isDynamicAssetAndSODownloaded() && gameId == 4) {
            Log.e("AssetDownloadManager", "sendAssetsDownloadsEventRn: SNL_SUCCESS_BUT_DYNAMIC_ASSET_PENDING")
            return
        }
        Log.e("AssetDownloadManager", "sendAssetsDownloadsEventRn: SNL_SUCCESS_AND_DYNAMIC_ASSET_SUCCESS")
        val payLoadJS = NativeToJSHandlerModel()
        payLoadJS.key = "PC_UNITY_ASSETS_DOWNLOAD"
        payLoadJS.payload =
            Gson().toJson(downloadAssetsCallbackModel, DownloadAssetsCallbackModel::class.java)
        // Without a stored pgEvent the type falls back to an empty string and the metaData to
        // null.
        var eventInfo = EventInfo(
            "START_UNITY_ASSETS_DOWNLOAD", pgEvent?.eventData?.type ?: "", pgEvent?.callbackData?.metaData
        )
        val eventData = JSONObject().apply {
            // isSuccess is true on every path; receivers must read the status field of the result
            // to tell failure from success.
            put("isSuccess", true)
            put(
                "result",
                Gson().toJson(downloadAssetsCallbackModel, DownloadAssetsCallbackModel::class.java)
            )
        }.toString()
        val eventResponseInfo = EventInfo("START_UNITY_ASSETS_DOWNLOAD", pgEvent?.eventData?.type ?: "")
        val eventResp = PGEvent(eventInfo, eventData, eventResponseInfo)
        commInterface.onRouterResponse(eventResp, false, true)
    }

    /**
     * Sets the in-progress status before any download starts, so the caller gets a first reply
     * even if no config is found later.
     */
    private fun sendProgressStateToRN() {
        downloadStatusEnum = DownloadStatusEnum.DOWNLOAD_IN_PROGRESS
        downloadAssetsCallbackModel =
            DownloadAssetsCallbackModel(gameId, null, downloadStatusEnum.downloadStatus)
        sendAssetsDownloadsEventRn()
    }

    /**
     * Sends one download event per asset_path entry; a null config or null list sends nothing. The
     * URL joins base_url and the path with no separator, so base_url "b/" with path "p/x.bundle"
     * gives "b/p/x.bundle". SNL has no branch of its own and goes to else, which uses the poker
     * builder and its callback name.
     */
    private fun startDownloadingAssets(
        localAssetsVersion: UnityAssetDownloadConfig?,
        gameTypeEnum: GameTypeEnum
    ) {
        when (gameTypeEnum) {
            GameTypeEnum.LUDO -> {
                // LUDO and else add each download key with a false flag, and nothing in this class
                // clears the list, so repeated calls keep appending.
                localAssetsVersion?.asset_path?.let { assetPathList ->
                    for (each in assetPathList) {
                        var assetFilePathUrl = "${localAssetsVersion?.base_url}${each}"
                        val fileName = DownloadUtility.getFileNameFromPath(each)
                        downloadableAssetsList.add(
                            Pair(
                                "${gameTypeEnum.lookupName}_${assetFilePathUrl}",
                                false
                            )
                        )
                        commInterface.onRouterResponse(
                            createEventsForDownloadAssetsPoker(
                                assetFilePathUrl, fileName, gameTypeEnum,
                                "START_LUDO_ASSET_DOWNLOAD_SUCCESS",
                                true
                            )
                        )
                    }
                }

            }
            // Splash assets are requested without a tracking entry in downloadableAssetsList.
            GameTypeEnum.POKER_STANDALONE_SPLASH -> {
                localAssetsVersion?.asset_path?.let { assetPathList ->
                    for (each in assetPathList) {
                        val assetFilePathUrl = "${localAssetsVersion?.base_url}${each}"
                        val fileName = DownloadUtility.getFileNameFromPath(each)
                        commInterface?.onRouterResponse(
                            createEventsForDownloadAssetsPokerSplash(
                                assetFilePathUrl,
                                fileName,
                                gameTypeEnum,
                                "START_POKER_SPLASH_DOWNLOAD_SUCCESS"
                            )
                        )
                    }
                }
            }
            else -> {
                localAssetsVersion?.asset_path?.let { assetPathList ->
                    for (each in assetPathList) {
                        var assetFilePathUrl = "${localAssetsVersion?.base_url}${each}"
                        val fileName = DownloadUtility.getFileNameFromPath(each)
                        downloadableAssetsList.add(
                            Pair(
                                "${gameTypeEnum.lookupName}_${assetFilePathUrl}",
                                false
                            )
                        )
                        commInterface.onRouterResponse(
                            createEventsForDownloadAssetsPoker(
                                assetFilePathUrl,
                                fileName,
                                gameTypeEnum,
                                "START_POKER_ASSET_DOWNLOAD_SUCCESS"
                            )
                        )
                    }
                }

            }
        }
    }

    /**
     * Returns false when no config matches the current code version or when SNL runs in a
     * dynamic-asset build, and true otherwise, including the immediate-success case. The fields
     * are assigned first because sendProgressStateToRN already replies through commInterface.
     */
    fun downloadPCUnityAssets(
        context: Context, gameType: GameTypeEnum, gameId: Int,
        commInterface: ComplexLayerCommInterface, pgEvent: PGEvent? = null
    ): Boolean {
        this.gameId = gameId
        this.commInterface = commInterface
        this.pgEvent = pgEvent

        if(gameType == GameTypeEnum.SNL)
        {
            DynamicAssetUtility.setSNLRequestMeta(pgEvent?.callbackData?.metaData)
        }

        sendProgressStateToRN()

        // Reports success without downloading on Play Store builds that are not a poker flavor. It
        // does the same on dynamic-asset builds whose dynamic assets and .so are ready, as long as
        // the game is none of the three poker types.
        if ((KrakenApplication.isPlaystoreBuild && !FlavorManager.isAnyPokerFlavor()) ||
            (BuildConfig.UNITY_DYNAMIC_ASSET_BUILD && DynamicAssetUtility.isDynamicAssetAndSODownloaded() && gameType != GameTypeEnum.POKER && gameType != GameTypeEnum.POKER_STANDALONE_SPLASH && gameType != GameTypeEnum.POKER_STANDALONE)
        ) {
            downloadStatusEnum = DownloadStatusEnum.DOWNLOAD_SUCCESS
            downloadAssetsCallbackModel =
                DownloadAssetsCallbackModel(gameId, null, downloadStatusEnum.downloadStatus)
            sendAssetsDownloadsEventRn()
        }
        else if (BuildConfig.UNITY_DYNAMIC_ASSET_BUILD && gameType == GameTypeEnum.SNL) {
            // dynamic asset build: SNL assets are not downloaded here
            return false
        }
        else {
            // Keeps the config entries whose game_code_version matches the installed code version,
            // then takes the highest asset_code_version. For entries (code 5, asset 2), (code 5,
            // asset 3) and (code 6, asset 9) with current code 5, the result is asset 3.
            var currentCodeVersion = DownloadUtility.getCurrentCodeVersion(context, gameType)
            // The cast to a non-null HashMap throws if the runtime variable is missing or of
            // another type; a missing game key yields null instead.
            localAssetsVersion = (KrakenApplication.runtimeVars.get(
                "UNITY_ASSET_DOWNLOAD_CONFIG"
            ) as HashMap<String, ArrayList<UnityAssetDownloadConfig>>)[gameType.lookupName]?.let { unityGameAssetsConfig ->
                unityGameAssetsConfig.filter {
                    it.game_code_version.toInt() == currentCodeVersion
                }.maxByOrNull {
                    it.asset_code_version
                }
            }

            // With no matching entry the method returns false after having sent only the
            // in-progress reply.
            localAssetsVersion ?: return false

            if (!TextUtils.isEmpty(PreferenceManager.getInstance().getLocalGameAssetsVersion(gameType.gameID.toString()))) {
                currentAssetVersion = PreferenceManager.getInstance()
                    .getLocalGameAssetsVersion(gameType.gameID.toString())?.toFloat() ?: 0F
            }

            // let evaluates to the if/else result: the post branch yields Handler.post's Boolean
            // and the other branch yields Unit. The trailing elvis therefore returns false only
            // when post fails to queue the runnable.
            localAssetsVersion?.let {
                // Versions compare as floats: a stored "2" against a configured 3 starts a
                // download, while equal versions report success at once.
                if (it.asset_code_version.toFloat() > currentAssetVersion) {// configured assets are newer than the locally stored version
                    DownloadUtility.getFilePathForSavingAssetBundle(gameId, true)
                    // The downloads are queued on the main looper, so this method returns true
                    // before any request is sent.
                    Handler(Looper.getMainLooper()).post {
                        startDownloadingAssets(localAssetsVersion, gameType)
                        // SNL gets no bus observer; in this class its completion is recorded only
                        // by sendAssetsStatus.
                        if (gameType != GameTypeEnum.SNL) {
                            observerAssetsDownloadingStatus(gameType)
                        }
                        // The in-progress status is sent again after the requests have been
                        // dispatched.
                        downloadStatusEnum = DownloadStatusEnum.DOWNLOAD_IN_PROGRESS
                        KrakenRxBus.sendEvent(downloadStatusEnum)
                        downloadAssetsCallbackModel =
                            DownloadAssetsCallbackModel(
                                gameId,
                                null,
                                downloadStatusEnum.downloadStatus
                            )
                        sendAssetsDownloadsEventRn()
                    }
                } else {
                    downloadStatusEnum = DownloadStatusEnum.DOWNLOAD_SUCCESS
                    downloadAssetsCallbackModel =
                        DownloadAssetsCallbackModel(gameId, null, downloadStatusEnum.downloadStatus)
                    sendAssetsDownloadsEventRn()
                }
            } ?: return false
        }
        return true
    }

    /**
     * Throws if nothing has set a status yet on this instance.
     */
    fun getDownloadStatus(): DownloadAssetsCallbackModel {
        return downloadAssetsCallbackModel
    }

    // marks the assets as downloaded and reports the result
    @Throws(JSONException::class)
    override fun sendAssetsStatus(pgEvent: PGEvent, commInterface: ComplexLayerCommInterface) {
        // Stored so that this reply and any later ones go through the interface that delivered the
        // result.
        this.commInterface = commInterface
        // Parsing only checks that payloadInfo is valid JSON; a JSONException escapes before any
        // state changes.
        JSONObject(pgEvent.payloadInfo)
        Logger.e(
            "jdoe",
            " ${
                Gson().toJson(pgEvent, PGEvent::class.java)
            }"
        )

        // Success is recorded without reading the payload's contents.
        downloadStatusEnum = DownloadStatusEnum.DOWNLOAD_SUCCESS
        downloadAssetsCallbackModel =
            DownloadAssetsCallbackModel(gameId, null, downloadStatusEnum.downloadStatus)
        PreferenceManager.getInstance().saveLocalGameAssetsStatus(
            DownloadStatusEnum.getDownloadingAssetsStatus(downloadStatusEnum), gameId
        )
        // The version comes from the config picked in downloadPCUnityAssets; if none was picked,
        // null is passed on.
        PreferenceManager.getInstance().saveLocalSnlAssetsVersion(
            localAssetsVersion?.asset_code_version?.toString(), gameId.toString()
        )

        KrakenRxBus.sendEvent(downloadStatusEnum)
        sendAssetsDownloadsEventRn()
    }

    /**
     * Uses the gameId and commInterface set by an earlier call, so it throws if commInterface was
     * never set.
     */
    fun sendErrorStateToRN() {
        Log.d("AssetDownloadManager", "sendErrorStateToRN")
        downloadStatusEnum = DownloadStatusEnum.DOWNLOAD_FAILED
        downloadAssetsCallbackModel =
            DownloadAssetsCallbackModel(gameId, null, downloadStatusEnum.downloadStatus)
        sendAssetsDownloadsEventRn()
    }

    companion object {

        /**
         * Only read or written inside the synchronized block in getInstance.
         */
        private val assetDownloadManagerInstanceMap = HashMap<GameTypeEnum, AssetDownloadManager>()

        /**
         * Creates the instance for a game type on first request under the companion's lock, so it
         * never returns null despite the nullable type.
         */
        fun getInstance(gameType: GameTypeEnum): AssetDownloadManager? {
            synchronized(this) {
                if (assetDownloadManagerInstanceMap.containsKey(gameType) === false) {
                    assetDownloadManagerInstanceMap[gameType] = AssetDownloadManager()
                }
                return assetDownloadManagerInstanceMap[gameType]
            }
        }
    }

}
