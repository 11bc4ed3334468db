/*
 * Downloads a list of game assets in a WorkManager background job. It reads the download config,
 * retry policy and game id from the worker's input data, then fetches each asset path joined to
 * the base URL into a per-game storage folder. doWork and downloadFileFromUri share
 * downloadableAssetsList, which records each asset's downloaded flag and attempt count. The retry
 * policy must be parsed before any download starts, because the retry logic reads it. After the
 * last asset, a summary is saved to preferences and posted on the event bus.
 */
package com.bralanor.coregame.common.pc.downloadAssets

import android.content.Context
import android.net.Uri
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.pc.models.AssetPath
import com.bralanor.coregame.common.pc.models.GameAssetConfigModel
import com.bralanor.coregame.common.pc.models.UnityAssetDownloadConfig
import com.bralanor.coregame.common.pc.models.UnityAssetDownloadRetryPolicy
import com.bralanor.coregame.common.utility.rxbus.KrakenRxBus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

class DownloadAssetsWorker(
    private val appContext: Context,
    val params: WorkerParameters
) : Worker(appContext, params) {
    var success = true
    var initialAttempts = 0
    var currentAttempt = 0
    var isAnyErrorOccured = false
    /**
     * Each entry holds an asset path, whether it downloaded, and how many attempts it has used, at
     * the same index as the config's asset_path list.
     */
    var downloadableAssetsList = ArrayList<Triple<String, Boolean, Int>>()
    lateinit var unityAssetDownloadRetryPolicy: UnityAssetDownloadRetryPolicy

    override fun doWork(): Result {
        var shouldRetry = false
        // runBlocking keeps doWork blocked on the worker thread until every download and the final
        // save have finished.
        runBlocking {
            withContext(Dispatchers.IO){
                val assetFilesString=params.inputData.getString("asset_files_data")
                val assetDownloadRetryPolicy = params.inputData.getString("ASSET_RETRY_POLICY")
                val gameId = params.inputData.getString("GAME_ID")
                val toUnzip = params.inputData.getBoolean("TO_UNZIP", false)
                val assetFile = if(assetFilesString != null)Gson().fromJson(
                    assetFilesString, UnityAssetDownloadConfig::class.java
                )else null
                // The non-null assertion makes ASSET_RETRY_POLICY required: if it is missing, the
                // exception is thrown outside the try below and escapes doWork.
                unityAssetDownloadRetryPolicy = assetDownloadRetryPolicy?.let {
                    Gson().fromJson(it, UnityAssetDownloadRetryPolicy::class.java)
                }!!
                // Read here per game id; downloadFileFromUri writes this value back at the start
                // of every call, including each retry.
                initialAttempts = PreferenceManager.getInstance().getGameAssetsRetryMaxAttemptsVersion(gameId.toString())
                // Seeds one entry per path with flag false and count 0, so the index-based updates
                // in downloadFileFromUri always find their entry.
                assetFile?.asset_path?.forEach{ it->
                    downloadableAssetsList.add(Triple(it,false, 0))
                }

                val baseUrl =assetFile?.base_url
                supervisorScope {
                    assetFile?.asset_path?.withIndex()?.forEach { assetFilePathData ->
                        try {
                            // Awaiting each async right away means the assets download one at a
                            // time, in list order, not in parallel.
                            async {
                                val fileName = DownloadUtility.getFileNameFromPath(assetFilePathData.value)
                                val fileUri = downloadFileFromUri("$baseUrl${assetFilePathData.value}",fileName,assetFilePathData.index, toUnzip, gameId?.toInt() ?: 0 )
                                if(fileUri == null){
                                    isAnyErrorOccured = true
                                }
                            }.await().let {
                                // Only the last index saves the summary; because downloads run in
                                // order, every earlier entry is already final by then.
                                if(assetFilePathData.index == assetFile.asset_path?.lastIndex ){
                                    /*
                                    * Post update by saving data in SP
                                    * */
                                        success = !isAnyErrorOccured
                                        val outputConfigMap = ArrayList<AssetPath>()
                                        downloadableAssetsList.forEach { t -> outputConfigMap.add(AssetPath(t.first,t.second)) }

                                        val gameAssetConfigModel = GameAssetConfigModel(
                                            assetCodeVersion = assetFile.asset_code_version,
                                            assetPath = outputConfigMap,
                                            gameId = gameId
                                        )
                                        PreferenceManager.getInstance().saveLocalGameAssetsConfig(Gson().toJson(gameAssetConfigModel,GameAssetConfigModel::class.java),gameId.toString())
                                        // Stores the attempt count of the last asset only.
                                        PreferenceManager.getInstance().saveGameAssetsRetryMaxAttemptsVersion(downloadableAssetsList[assetFilePathData.index].third,gameId.toString())
                                        KrakenRxBus.sendEvent(gameAssetConfigModel)
                                }
                            }
                        }catch (exception:Exception){
                            FirebaseCrashlytics.getInstance().recordException(Exception(exception))
                            isAnyErrorOccured = true
                            success = false
                            shouldRetry = true
                        }
                    }
                }
            }
        }
        // Retry wins over success, and success over failure.
        return  if (shouldRetry) Result.retry() else if (success) Result.success() else Result.failure()
    }

    /**
     * Returns the saved file's Uri, or null once the asset's attempts reach max_attempts; it
     * retries by calling itself.
     */
    suspend fun  downloadFileFromUri(fileLink: String?, fileName: String?, index: Int, toUnzip: Boolean, gameId: Int):Uri? {
        PreferenceManager.getInstance().saveGameAssetsRetryMaxAttemptsVersion(initialAttempts,gameId.toString())
        try {
            val uri= URL(fileLink).let {
                it.openConnection().connect()
                val file: InputStream = BufferedInputStream(it.openStream())
                file.use { _ ->
                var count: Int
                // Copies the response to disk in 1024-byte chunks until read returns -1.
                val data = ByteArray(1024)
                val storageDir: File = DownloadUtility.getFilePathForSavingAssetBundle(

                    gameId, false
                )
                if (!storageDir.exists()) {
                    storageDir.mkdirs()
                }
                // A null fileName throws here; the catch below then counts it as a failed attempt
                // like any network error.
                val file1 = File(storageDir, fileName!!)
                file1.createNewFile()
                val output: OutputStream = FileOutputStream(file1)
                output.use { _ ->
                while (file.read(data).also { count = it } != -1) {
                    output.write(data, 0, count)
                }
                }
                val uri: Uri = Uri.fromFile(file1)
                // Replaces the list with a copy where this index is marked downloaded and its
                // attempt count is one higher.
                downloadableAssetsList = ArrayList(downloadableAssetsList.mapIndexed { i, triple ->
                    if (i == index) triple.copy(second = true, third = triple.third+1) else triple
                })
                // Flushing output
                output.flush()
                // Closing streams
                output.close()
                 file.close()
                uri
                }
            }
            return uri
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(Exception(e))
            downloadableAssetsList = ArrayList(downloadableAssetsList.mapIndexed { i, triple ->
                if (i == index) triple.copy(third = triple.third+1) else triple
            })
           // Worked example with initial_attempts 2, max_attempts 4 and duration 1000. The first
           // failure gives count 1, which is below 2, so it retries at once. The second gives
           // count 2, which is under 4, so it waits 1000 ms and retries, and the third failure
           // does the same. The fourth reaches 4, clears the flag and returns null.
           return if (downloadableAssetsList[index].third< this.unityAssetDownloadRetryPolicy.initial_attempts){
                downloadFileFromUri(fileLink,fileName,index,toUnzip,gameId)
            }else if (downloadableAssetsList[index].third>= this.unityAssetDownloadRetryPolicy.max_attempts){
                downloadableAssetsList = ArrayList(downloadableAssetsList.mapIndexed { i, triple ->
                    if (i == index) triple.copy(second = false) else triple
                })
                e.printStackTrace()
                null
            }else{
                // delay takes milliseconds and suspends this coroutine without blocking the thread
                // before the next attempt.
                delay(this.unityAssetDownloadRetryPolicy.duration.toLong())
                downloadFileFromUri(fileLink,fileName,index,toUnzip,gameId)

            }
        }

    }

}
