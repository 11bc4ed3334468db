/*
 * Downloads each requested file over HTTP into a directory, records the outcome of each one, and
 * hands all results back as one JSON string in the worker's output data. doWork parses the
 * DownloadPayload list from the input and handles each item in turn. It writes the bytes to either
 * the final path or a "_temp" sibling, renaming the sibling afterwards, and reports optional
 * progress and analytics events. The fields tempFile, downloadSucceeded and startTime are
 * overwritten for each item and read later by the failure helpers, so they only describe the item
 * currently in progress. Successful downloads are also added to a name-to-hash map kept in shared
 * preferences.
 */
package com.bralanor.pgdownloader.download

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.bralanor.pgdownloader.communication.events.DownloadPayload
import com.bralanor.pgdownloader.util.DownloadUtils
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

class DownloadWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    private val logTag = DownloadWorker::class.java.simpleName
    private var tempFile: File? = null
    private var downloadSucceeded = false
    private var directory:String? = null

    /**
     * Private preferences file holding the DOWNLOADED_FILE_MAP entry that saveDownloadedAsset
     * updates.
     */
    val preferences = context.getSharedPreferences("DOWNLOADER_SP", Context.MODE_PRIVATE)
    private var analyticsEnabled: Boolean = false
    private var autoUpdateEnabled: Boolean = false
    private var startTime = -1L

    override fun doWork(): ListenableWorker.Result {

        // The directory is read once and shared by every payload, so all files land under the same
        // root.
        directory = inputData.getString("directory")
        val json = JSONArray()
        val requestString = inputData.getStringArray("REQUEST_JSON")
        Log.d(logTag, "\n doWork::Worker Started $requestString\n")
        val requestArray = ArrayList<DownloadPayload>()
        // Each array element is a separate JSON object; a malformed element makes Gson throw
        // before any download starts.
        requestString?.forEach {
            val request: DownloadPayload =
                Gson().fromJson(it, object : TypeToken<DownloadPayload>() {}.type)
            requestArray?.add(request)
        }
        Log.d(logTag, "requestArray::size:: ${requestArray?.size}")
        requestArray?.forEach { downloadPayload ->
            val jsonString = JSONObject()
            jsonString.put("name", downloadPayload.downloadId)
            jsonString.put("md5", downloadPayload.fileHash)

            val tempDownloadFile = getDownloadFile(directory, downloadPayload.fileDest, downloadPayload.saveInTempFilePreDownload)
            Log.d(logTag, "tempDownloadFile:: $tempDownloadFile")
            jsonString.put("downloadPath", tempDownloadFile.path)
            jsonString.put("downloadDir", directory)

            // startTime is reset per payload because handleDownloadFailure computes the elapsed
            // time from this field.
            startTime = System.currentTimeMillis()
            analyticsEnabled = inputData.getBoolean("ANALYTICS_ENABLED", false)
            autoUpdateEnabled = inputData.getBoolean("AUTO_UPDATE_ENABLED", false)
            val downloadUrl = downloadPayload.fileSource
            val fileDest = downloadPayload.fileDest
            if (analyticsEnabled) {
                val metadata = DownloadUtils.getAssetDownloaderAnalyticsMetadata(downloadUrl, -1L, null)
                DownloadUtils.sendAnalyticsEvent("action_succeeded",
                    "assetDownloader/workerStarted",
                    metadata
                )
            }

            // A missing URL, directory or destination produces a failed entry without attempting a
            // connection or calling handleDownloadFailure.
            if (downloadUrl.isNullOrEmpty() || directory.isNullOrEmpty() || fileDest.isNullOrEmpty()) {
                val downloadTime = System.currentTimeMillis() - startTime
                Log.d(logTag, "downloadTime = $downloadTime")
                if (analyticsEnabled) {
                    val metadata = DownloadUtils.getAssetDownloaderAnalyticsMetadata(
                        downloadUrl, downloadTime, "EMPTY_FILE_URL_OR_EMPTY_DOWNLOAD_LOCAL_PATH")
                    DownloadUtils.sendAnalyticsEvent("action_failed",
                        "assetDownloader/downloadFailed",
                        metadata
                    )
                }
                jsonString.put("isDownloaded", false)
                json.put(jsonString)
            } else {
                var inputStream: InputStream? = null
                var out: FileOutputStream? = null
                var progress = 0
                try {
                    // Reset before tempFile is reassigned so deleteTempFile, if reached, removes
                    // this item's partial file rather than skipping it because of the previous
                    // item's success.
                    downloadSucceeded = false
                    tempFile = getDownloadFile(directory, fileDest, downloadPayload.saveInTempFilePreDownload)
                    tempFile?.createParentDirs()
                    Log.d(logTag, "\nTrying to download from : $downloadUrl\n")
                    // The connection is wrapped for Firebase Performance network tracing; a URL
                    // whose connection is not HttpURLConnection fails the cast and is handled by
                    // the catch below.
                    val urlConnection = FirebasePerfUrlConnection.instrument(URL(downloadUrl).openConnection()) as HttpURLConnection
                    // Reading responseCode opens the connection; any status other than 200 is
                    // turned into a ConnectException so it follows the common failure path.
                    if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        // contentLength is -1 when the server sends no length, which leads to the
                        // warning branch instead of progress updates.
                        val total = urlConnection.contentLength
                        inputStream = urlConnection.inputStream
                        out = FileOutputStream(tempFile)

                        // Copies the stream in 10240-byte chunks until read returns -1.
                        val data = ByteArray(10240)
                        var count = 0
                        var bytesRead = inputStream.read(data)
                        while (bytesRead != -1) {
                            out.write(data, 0, bytesRead)
                            if (autoUpdateEnabled) {
                                if (total > 0) {
                                    count += bytesRead
                                    // Long arithmetic keeps the percentage from overflowing on large files
                                    val progressUpdate = (count.toLong() * 100 / total).toInt()
                                    // Progress is published only when the whole percentage rises.
                                    // For example, 5,000,000 of 20,000,000 bytes gives 25, and
                                    // later chunks that still compute 25 send nothing.
                                    if (progressUpdate > progress) {
                                        progress = progressUpdate
                                        Log.d(logTag, "Download progress: $progress%")
                                        // This data shadows the read buffer only inside this
                                        // block; the read at the end of the loop still fills the
                                        // ByteArray.
                                        val data = workDataOf(Pair<String, Int>("Progress", progress))
                                        setProgressAsync(data)
                                    }
                                } else
                                    Log.w(
                                        logTag,
                                        "Total download size is unknown, can't calculate the download progress"
                                    )
                            }
                            bytesRead = inputStream.read(data)
                        }
                        // Runs only after the full body is written; for temp-file downloads this
                        // is the rename to the final name.
                        moveToDestination(tempDownloadFile, fileDest, downloadPayload.saveInTempFilePreDownload)
                        val totalDownloadTime = System.currentTimeMillis() - startTime
                        Log.d(logTag, "totalDownloadTime = $totalDownloadTime")
                        if (analyticsEnabled) {
                            val metadata = DownloadUtils.getAssetDownloaderAnalyticsMetadata(
                                downloadUrl, totalDownloadTime, null)
                            DownloadUtils.sendAnalyticsEvent("action_succeeded",
                                "assetDownloader/downloadCompleted",
                                metadata
                            )
                        }
                        downloadSucceeded = true
                        Log.d(logTag, "Download:: ${downloadPayload.downloadId} Success of $downloadUrl")
                        jsonString.put("isDownloaded", true)
                        Log.d(logTag, "response:: $jsonString")
                        json.put(jsonString)
                        // A null hash is stored as an empty string so the map keeps only non-null
                        // values.
                        saveDownloadedAsset(downloadPayload.downloadId, downloadPayload.fileHash ?: "")
                    } else {
                        Log.e(logTag, "Error in connection")
                        urlConnection.errorStream?.close()
                        urlConnection.disconnect()
                        throw ConnectException("Error in connection")
                    }
                } catch (exception: Exception) {
                    Log.d(logTag, "Download:: ${downloadPayload.downloadId} Failed of $downloadUrl")
                    handleDownloadFailure(exception, downloadUrl)
                    jsonString.put("isDownloaded", false)
                    json.put(jsonString)
                } finally {
                    // Runs on success and failure alike, so the streams opened for this item are
                    // closed before the next payload starts.
                    closeStreams(inputStream, out)
                }
            }
        }

        Log.d(logTag, "Worker Completed:: FinalRes = $json")

        // The worker reports success even when items failed; callers must check each entry's
        // isDownloaded flag in DOWNLOAD_RESULT.
        return ListenableWorker.Result.success(createOutputData(json.toString()))
    }

    /**
     *  Internal utility functions
     */

    private fun tempFileName(originalFilePath: String?) = originalFilePath.plus("_temp")

    private fun getDownloadedFileMap(): HashMap<String, String> {
        val fileMapJson = preferences.getString("DOWNLOADED_FILE_MAP", "")
        val hashMap: HashMap<String, String>? =
            Gson().fromJson(fileMapJson, object : TypeToken<HashMap<String, String>?>() {}.type)
        // When nothing stored parses to a map, an empty map is returned so callers can always
        // insert.
        return hashMap ?: HashMap<String, String>()
    }

    private fun createOutputData(downloadResult: String): Data {
        return Data.Builder()
            .putString("DOWNLOAD_RESULT", downloadResult)
            .build()
    }

    private fun saveDownloadedAsset(assetName: String, assetMd5: String) {
        Log.d(logTag, "setDynamicAssetStatus:: assetName = $assetName, assetMd5 = $assetMd5")
        val hashMap = getDownloadedFileMap()
        // An existing entry with the same asset name is overwritten by the new hash.
        hashMap[assetName] = assetMd5

        val gsonBuilder = GsonBuilder()
        gsonBuilder.enableComplexMapKeySerialization()
        gsonBuilder.setPrettyPrinting()
        val gson = gsonBuilder.create()

        val json = gson.toJson(hashMap, object : TypeToken<HashMap<Int?, Boolean?>?>() {}.type)

        // apply writes asynchronously, so the worker does not wait for the preference to reach
        // disk.
        preferences.edit().putString("DOWNLOADED_FILE_MAP", json).apply()
    }

    /**
     * Logs the failure, deletes this item's partial file and, if enabled, sends a downloadFailed
     * event with the elapsed time since startTime. A ConnectException is only logged; nothing is
     * retried here.
     */
    fun handleDownloadFailure(e: Exception, fileUrl: String) {
        val downloadTime = System.currentTimeMillis() - startTime
        deleteTempFile()
        e.printStackTrace()
        if (analyticsEnabled) {
            val metadata = DownloadUtils.getAssetDownloaderAnalyticsMetadata(fileUrl, downloadTime,
                "EMPTY_FILE_URL_OR_EMPTY_DOWNLOAD_LOCAL_PATH")
            DownloadUtils.sendAnalyticsEvent("action_failed",
                "assetDownloader/downloadFailed",
                metadata
            )
        }
        if (e is ConnectException) {
            Log.d(logTag, "ConnectException::Retry")
        }
    }

    private fun deleteTempFile() {
        // Guarded by downloadSucceeded so a file is kept once its download has completed.
        if (!downloadSucceeded) {
            try {
                tempFile?.delete()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(logTag, "Error Deleting Download File")
            }
        }
    }

    /**
     * Closes the output stream before the input stream and prints, rather than rethrows, an
     * IOException.
     */
    private fun closeStreams(inputStream: InputStream?, out: OutputStream?) {
        try {
            out?.close()
            inputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun getDownloadFile(directory:String?, fileDest: String?, saveInTempFilePreDownload: Boolean?): File {
        // Only an explicit true selects the temp name; null is treated like false.
        return if (saveInTempFilePreDownload == true) {
            File(directory, tempFileName(fileDest))
        } else {
            File(directory, fileDest)
        }
    }

    private fun moveToDestination(file: File, fileDest: String?, saveInTempFilePreDownload: Boolean?) {
        // Only an explicit false skips the rename; for null, getDownloadFile produced the final
        // path, so source and target coincide.
        if (saveInTempFilePreDownload == false) return
        val finalFile = File(directory, fileDest)
        // The Boolean result of renameTo is ignored, so a failed rename still counts as a
        // successful download.
        file.renameTo(finalFile)
    }

    /**
     * Creates any missing parent directories; mkdirs returns false when they already exist, and
     * the result is not checked.
     */
    private fun File?.createParentDirs(): Boolean? = this?.parentFile?.mkdirs()
}
