/*
 * Enqueues file downloads with Android's DownloadManager and reports their state to the rest of
 * the app through EventBus. addDownloadRequest turns each item of a request into a DownloadManager
 * request and records the returned system id in two maps guarded by a lock on downloadTasks. It
 * then launches one IO coroutine per item running trackDownloadProgress. That coroutine polls the
 * DownloadManager cursor and updates the stored DownloadTask's status, progress and workerResult.
 * It posts InternalDownloadResponse events through postDownloadResponse, either after every poll
 * or once at the end, while addDownloadRequest itself returns at once with a QUEUED payload keyed
 * by callbackID.
 */
package com.bralanor.pgdownloader.download

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.util.Log
import org.greenrobot.eventbus.EventBus
import com.bralanor.pgdownloader.communication.events.DownloadRequest
import com.bralanor.pgdownloader.communication.events.DownloadResponsePayload
import com.bralanor.pgdownloader.communication.events.InternalDownloadResponse
import com.bralanor.pgdownloader.util.DownloadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class DownloadManagerController(private val context: Context) : DownloadController {
    private val logTag = "DMC"

    private val downloadManager: DownloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Keyed by the DownloadManager id returned from enqueue, not by the request item's own
     * downloadId; each value is the task object that the tracking coroutine later mutates in
     * place.
     */
    private val downloadTasks = HashMap<Long, DownloadTask>()
    /**
     * Source URL per DownloadManager id, used for analytics metadata; written and read under the
     * same downloadTasks lock as the task map.
     */
    private val fileUrls = HashMap<Long, String>()

    /**
     * Enqueue time of the most recent item, used only for the elapsed time in the empty-path
     * analytics event; trackDownloadProgress measures its own time locally.
     */
    private var startTimeMillis = -1L
    /**
     * Holds the last enqueued item's URL and is read by trackDownloadProgress only when fileUrls
     * has no entry for the id.
     */
    private lateinit var fileUrl: String
    /**
     * Shared by all tracking coroutines and read again when a download finishes, so the value set
     * by the latest request is the one used at that moment.
     */
    private var enableAnalytics = false


    /**
     * Returns before any download completes; results for each item arrive later as events carrying
     * callbackID as their requestID.
     */
    override fun addDownloadRequest(request: DownloadRequest, callbackID: String): DownloadResponsePayload {

        try {

            request.requestArray.forEach { requestItem ->

                enableAnalytics = request.enableAnalytics ?: false
                startTimeMillis = System.currentTimeMillis()

                // Analytics call for checking asset Downloader Usage
                if (enableAnalytics) {
                    val analyticsMetaData = DownloadUtils.getAssetDownloaderAnalyticsMetadata(requestItem.fileSource, -1L, null)
                    DownloadUtils.sendAnalyticsEvent("action_succeeded", "assetDownloader/workerStarted", analyticsMetaData)
                }

                // Reports the empty source or destination only as an analytics failure, and only
                // when analytics is on; the item is still handed to DownloadManager below.
                if (enableAnalytics && (requestItem.fileSource.isEmpty() || requestItem.fileDest.isEmpty())) {
                    val analyticsMetaData = DownloadUtils.getAssetDownloaderAnalyticsMetadata(requestItem.fileSource, System.currentTimeMillis() - startTimeMillis, "EMPTY_FILE_URL_OR_EMPTY_DOWNLOAD_LOCAL_PATH")
                    DownloadUtils.sendAnalyticsEvent("action_failed", "assetDownloader/downloadFailed", analyticsMetaData)
                }

                this.fileUrl = requestItem.fileSource
                val downloadUri = Uri.parse(requestItem.fileSource)
                // Defaults applied to every item: visible notification, a destination under the
                // app's external Downloads directory named by fileDest, and no limits on metered
                // or roaming networks.
                val req = DownloadManager.Request(downloadUri)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, requestItem.fileDest)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)

                // Optional request-level settings override the defaults above, for example
                // replacing VISIBILITY_VISIBLE, and are applied identically to every item in
                // requestArray.
                if (request.notificationVisibility != null) request.notificationVisibility.also {
                    Log.d(logTag, "notificationVisibility = $it")
                    req.setNotificationVisibility(it)
                }
                if (request.mimeType != null) request.mimeType.also {
                    Log.d(logTag, "mimeType = $it")
                    req.setMimeType(it)
                }
                if (request.title != null) request.title.also {
                    Log.d(logTag, "title = $it")
                    req.setTitle(it)
                }

                // The id returned here is the key for both maps and the filter for the status
                // query in trackDownloadProgress.
                val downloadId = downloadManager.enqueue(req)

                // Both maps are filled before the coroutine is launched, so the tracker's
                // containsKey check finds the entry for this id.
                synchronized(downloadTasks) {
                    fileUrls[downloadId] = requestItem.fileSource
                    downloadTasks[downloadId] = DownloadTask(
                        id = requestItem.downloadId,
                        status = "QUEUED",
                        progress = 0,
                        downloadIdFromController = downloadId.toString()
                    )
                }
                // A fresh CoroutineScope is created per item and nothing in this class keeps or
                // cancels it, so polling runs until a terminal status or an error.
                CoroutineScope(Dispatchers.IO).launch {
                    trackDownloadProgress(
                        downloadId = downloadId,
                        autoUpdateDelay = request.autoUpdateDelay,
                        fileHash = requestItem.fileHash,
                        callbackID = callbackID,
                        autoUpdateEnabled = request.autoUpdateEnabled ?: false
                    )
                }
            }

            // The returned task uses callbackID as its id rather than any DownloadManager id. Its
            // status is QUEUED, so isTaskSucceeded gives false for the success flag.
            val downloadTask = DownloadTask(
                id = callbackID,
                status = "QUEUED",
            )

            return DownloadResponsePayload(isTaskSucceeded(downloadTask), downloadTask)

        } catch (exception: SecurityException) {
            // When an item throws mid-loop, the items enqueued before it keep their maps entries
            // and trackers, yet the caller receives only this error payload.
            exception.printStackTrace()
            return DownloadResponsePayload(false, null, "DOWNLOAD_SECURITY_ERROR", exception.message)
        } catch (exception: IllegalStateException) {
            exception.printStackTrace()
            return DownloadResponsePayload(false, null, "DOWNLOAD_ILLEGALSTATE_ERROR", exception.message)
        } catch (exception: NullPointerException) {
            exception.printStackTrace()
            return DownloadResponsePayload(false, null, "DOWNLOAD_NULLPOINTER_ERROR", exception.message)
        } catch (exception: Exception) {
            exception.printStackTrace()
            return DownloadResponsePayload(false, null, "UNKNOWN_ERROR", exception.message)
        }
    }

    /**
     * Produces a one-element JSON array string, for example
     * [{"name":42,"downloadPath":"","isDownloaded":false}], where name is the DownloadManager id;
     * it returns null if building the JSON throws.
     */
    private fun buildWorkerResultJson(
        name: Long,
        downloadPath: String,
        isDownloaded: Boolean
    ): String? {
        return try {
            val downloadJson = JSONObject().also {
                it.put("name", name)
                it.put("downloadPath", downloadPath)
                it.put("isDownloaded", isDownloaded)
            }
            val downloadJsonArray = JSONArray()
            downloadJsonArray.put(downloadJson)

            downloadJsonArray.toString()
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    private suspend fun trackDownloadProgress(
        downloadId: Long,
        autoUpdateDelay: Long?,
        fileHash: String?,
        callbackID: String,
        autoUpdateEnabled: Boolean?
    ) {
        var downloadTask: DownloadTask? = null
        var isDownloadComplete = false
        // The query matches only this download's id, so the cursor holds at most that one row.
        val query = DownloadManager.Query().setFilterById(downloadId)
        // Local start time that shadows the field, so the elapsed time in the completion analytics
        // counts from when tracking began for this id.
        val startTimeMillis = System.currentTimeMillis()
        val fileUrl = synchronized(downloadTasks) { fileUrls[downloadId] } ?: this.fileUrl
        try {
            // Posts an error event and ends tracking when no task was recorded for this id.
            if (!synchronized(downloadTasks) { downloadTasks.containsKey(downloadId) }) {
                Log.e(logTag, "Download Task Not Found")
                postDownloadResponse(false, null, "DOWNLOAD_DOWNLOADID_ERROR", "Download Task Not Found", callbackID)
                return
            }
            // This is the same object held in the map, so the status and progress changes below
            // are also visible through downloadTasks.
            downloadTask = synchronized(downloadTasks) { downloadTasks[downloadId] }
            while (!isDownloadComplete) {
                // Poll the download status until the download succeeds or fails
                val cursor: Cursor? = downloadManager.query(query)
                // A null cursor or one with no row for the id ends tracking with a status query
                // error; the cursor is closed first when it exists.
                if (cursor == null || !cursor.moveToFirst()) {
                    cursor?.close()
                    Log.e(logTag, "Unable to fetch download status: cursor")
                    postDownloadResponse(false, downloadTask, "DOWNLOAD_STATUSQUERY_ERROR", "Unable to fetch download status", callbackID)
                    return
                }
                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
                val localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                // Any status column index that is not above zero falls to the else branch, which
                // closes the cursor, posts an error and stops polling.
                if (statusIndex > 0) {
                    when (cursor.getInt(statusIndex)) {
                        DownloadManager.STATUS_PAUSED -> {
                            Log.d(logTag, "STATUS_PAUSED: ${cursor.getInt(reasonIndex)}")
                            downloadTask?.status = "PAUSED"
                            downloadTask?.workerResult = buildWorkerResultJson(downloadId, "", false)
                        }

                        DownloadManager.STATUS_PENDING -> {
                            Log.d(logTag, "STATUS_PENDING")
                            downloadTask?.status = "PENDING"
                            downloadTask?.workerResult = buildWorkerResultJson(downloadId, "", false)
                        }

                        DownloadManager.STATUS_RUNNING -> {
                            Log.d(logTag, "STATUS_RUNNING")
                            downloadTask?.status = "RUNNING"
                            // Progress Percentage Logic
                            val totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                            val downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                            if (totalIndex >= 0 && downloadedIndex >= 0) {
                                val totalBytes = cursor.getLong(totalIndex)
                                // DownloadManager reports an unknown total size as -1, so progress
                                // only changes once a positive total is known and otherwise keeps
                                // its last value.
                                if (totalBytes > 0) {
                                    val downloadedBytes = cursor.getLong(downloadedIndex)
                                    // Multiplying before dividing keeps integer precision:
                                    // 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000
                                    // = 25.
                                    val progress = (downloadedBytes * 100 / totalBytes).toInt()
                                    downloadTask?.progress = progress
                                }
                            }
                            downloadTask?.workerResult = buildWorkerResultJson(downloadId, "", false)
                        }

                        DownloadManager.STATUS_SUCCESSFUL -> {
                            if(enableAnalytics) {
                                val analyticsMetaData = DownloadUtils.getAssetDownloaderAnalyticsMetadata(fileUrl, System.currentTimeMillis() - startTimeMillis, null)
                                DownloadUtils.sendAnalyticsEvent("action_succeeded", "assetDownloader/downloadCompleted", analyticsMetaData)
                            }
                            Log.d(logTag, "STATUS_SUCCESS")
                            downloadTask?.status = "SUCCEEDED"
                            // A missing local URI becomes an empty string, which is stored as
                            // downloadPath and written into workerResult.
                            val localUri = cursor.getString(localUriIndex) ?: ""
                            downloadTask?.downloadPath = localUri
                            downloadTask?.workerResult = buildWorkerResultJson(downloadId, localUri, true)
                            isDownloadComplete = true
                        }

                        DownloadManager.STATUS_FAILED -> {
                            Log.d(logTag, "STATUS_FAILED")
                            // The reason code is also sent as the analytics detail and appended to
                            // the status, so reason 404 gives "FAILED: 404".
                            val reason = if (reasonIndex > 0) cursor.getInt(reasonIndex) else null
                            if(enableAnalytics) {
                                val analyticsMetaData = DownloadUtils.getAssetDownloaderAnalyticsMetadata(fileUrl, System.currentTimeMillis() - startTimeMillis, reason?.toString())
                                DownloadUtils.sendAnalyticsEvent("action_failed", "assetDownloader/downloadFailed", analyticsMetaData)
                            }
                            if (reason != null) {
                                downloadTask?.status = "FAILED: $reason"
                            } else {
                                downloadTask?.status = "FAILED"
                            }
                            downloadTask?.workerResult = buildWorkerResultJson(downloadId, "", false)
                            isDownloadComplete = true
                        }
                    }
                } else {
                    cursor.close()
                    Log.e(logTag, "Unable to fetch download status: status colIndex")
                    postDownloadResponse(false, downloadTask, "DOWNLOAD_STATUSQUERY_ERROR", "Unable to fetch download status", callbackID)
                    return
                }
                cursor.close()
                // With auto updates on, an event is posted after every poll, including the final
                // one that carries SUCCEEDED or FAILED.
                if (autoUpdateEnabled == true)
                    postDownloadResponse(isTaskSucceeded(downloadTask), downloadTask, callbackID = callbackID)
                if (!isDownloadComplete)
                    // Waits autoUpdateDelay milliseconds between polls, 3000 when none is given;
                    // no wait follows a terminal status because the loop ends.
                    delay(autoUpdateDelay ?: 3000L)
            }
            // With auto updates off, exactly one result event is posted after the loop ends; the
            // early-return error paths above have already posted their own events.
            if (autoUpdateEnabled == false)
                postDownloadResponse(isTaskSucceeded(downloadTask), downloadTask, callbackID = callbackID)
        } catch (exception: NullPointerException) {
            exception.printStackTrace()
            postDownloadResponse(false, downloadTask, "DOWNLOAD_NULLPOINTER_ERROR", exception.message, callbackID)
        } catch (exception: ClassCastException) {
            exception.printStackTrace()
            postDownloadResponse(false, downloadTask, "DOWNLOAD_CLASSCAST_ERROR", exception.message, callbackID)
        } catch (exception: Exception) {
            exception.printStackTrace()
            postDownloadResponse(false, downloadTask, "UNKNOWN_ERROR", exception.message, callbackID)
        }
    }

    /**
     * Exact string match, so statuses such as "FAILED: 404", RUNNING or QUEUED all count as not
     * succeeded.
     */
    private fun isTaskSucceeded(task: DownloadTask?): Boolean {
        return task?.status == "SUCCEEDED"
    }

    /**
     * The payload is logged and returned, and an InternalDownloadResponse with the same fields
     * plus callbackID as requestID is posted on the default EventBus. The shown callers ignore the
     * returned value.
     */
    private fun postDownloadResponse(
        isSuccess: Boolean,
        data: Any?,
        errorCode: String? = null,
        errorMessage: String? = null,
        callbackID: String
    ): DownloadResponsePayload {

        try {
            val downloadResponse = DownloadResponsePayload(isSuccess, data, errorCode, errorMessage)
            Log.d(logTag, downloadResponse.toString())
            EventBus.getDefault().post(
                InternalDownloadResponse(isSuccess, data, errorCode, errorMessage, requestID = callbackID)
            )
            return downloadResponse
        } catch (exception: Exception) {
            exception.printStackTrace()
            return DownloadResponsePayload(false, null, "UNKNOWN_ERROR", exception.message)
        }
    }
}
