/*
 * Queues asset download requests by priority and hands them to a downloader module over the event
 * bus. addRequestsToPriorityQueue fills a queue and calls startDownload, which takes a slot from a
 * counter, polls the request with the smallest priority value and posts one event for its files
 * not yet on disk. The slot comes back when onDownloadEvent sees a SUCCEEDED or FAILED result, or
 * at once when a request needs nothing. Each release calls startDownload again, so the queue
 * drains one request per free slot.
 */
package com.bralanor.assetdownloader

import android.content.Context
import android.util.Log
import com.bralanor.assetdownloader.common.AssetDownloaderVarStore
import com.bralanor.assetdownloader.common.CoroutineDispatcherProvider
import com.bralanor.assetdownloader.event.DownloadManagerCallbackEvent
import com.bralanor.assetdownloader.interfaces.DownloadManagerSubscriber
import com.bralanor.assetdownloader.model.AssetsDownloadRequest
import com.bralanor.assetdownloader.util.FileUtils
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import org.greenrobot.eventbus.Subscribe
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * DownloadManager
 *
 * This class manages the asset download process for the System.
 * It handles priority-based queueing and parallel download processing.
 *
 * Key Features:
 * 1. Priority-based semaphore queue
 * 2. Event-driven architecture
 */
class DownloadManager(
    context: Context,
    private val eventBus: PGEventBus,
    private val downloadManagerSubscriber: DownloadManagerSubscriber
) : PGModuleInterface {

    /**
     * Queue and slot counter live in the companion, so every DownloadManager instance shares them.
     */
    companion object {
        const val TAG = "DownloadManager"
        /**
         * Only the initial capacity: PriorityBlockingQueue grows without bound, so this does not
         * cap how many requests can wait.
         */
        private const val pqCapacity: Int = 1
        /**
         * Both strings go out as the callback info of every posted download event, and getType
         * returns the same type string.
         */
        const val callbackName = "PRIORITY_ASSET_DOWNLOAD_SUCCESS"
        const val callbackType = "PRIORITY_ASSET_DOWNLOAD_TYPE"

        //Priority based semaphore to manage queue.
        private val priorityQueue: PriorityBlockingQueue<AssetsDownloadRequest> = PriorityBlockingQueue(
            pqCapacity,
            Comparator { o1: AssetsDownloadRequest, o2: AssetsDownloadRequest ->
                o1.priority - o2.priority
            })

        // Parallelism limits the number of parallel download tasks.
        private val availableParallelism: AtomicInteger = AtomicInteger(1)
    }

    private val fileUtils = FileUtils(context)

    init {
        // Registration lets the bus deliver DownloadManagerCallbackEvent to onDownloadEvent;
        // without it, finished downloads would never release their slot.
        eventBus.register(this)
    }

    /**
     * Adds download requests to the priority queue and initiates download processing.
     *
     * @param assetsToDownload List of AssetsDownloadRequest objects to be queued.
     */
    fun addRequestsToPriorityQueue(assetsToDownload: List<AssetsDownloadRequest>) {
        // The comparator polls smaller priority values first, so requests with priorities 3 and 1
        // are served 1, then 3, whatever order they were added in.
        assetsToDownload.forEach { priorityQueue.add(it) }
        priorityQueue.forEach {
            Log.d(TAG, "Current priority element $it\n")
        }
        // A single startDownload call starts at most one request; the rest are started by later
        // slot releases.
        startDownload()
    }

    private fun generateAssetNameFromURL(url: String): String {
        return url.split('/').last()
    }

    private fun generateDownloadPayload(
        folderPath: String,
        fileName: String,
        url: String,
    ): JSONObject {
        val payload: JSONObject = JSONObject().put("fileSource", url)
        payload.put("fileDest", "$folderPath/$fileName")
        payload.put("downloadId", fileName)
        payload.put("saveInTempFilePreDownload", true)
        return payload
    }

    private fun generateRequestArray(request: AssetsDownloadRequest): JSONArray? {
        val payloadArray = JSONArray()
        val folderPath = request.assetsFolderPath
        for (url in request.assetsUrls) {
            val fileName = generateAssetNameFromURL(url)
            // Skips URLs with no file name and files already in the folder, so only missing assets
            // are requested.
            if (fileName != "" && !checkIfAssetFileExists(folderPath, fileName)) {
                val payload: JSONObject = generateDownloadPayload(folderPath, fileName, url)
                payloadArray.put(payload)
            }
        }
        // Null tells startDownload there is nothing to fetch for this request, so it frees the
        // slot instead of posting.
        if (payloadArray.length() <= 0) return null
        return payloadArray
    }

    private fun resumeDownloadFromQueue() {
        Log.d(TAG, "Resuming download from queue , oldParallelism: $availableParallelism \n")
        // Returns the slot taken in startDownload before trying the next queued request.
        availableParallelism.incrementAndGet()
        startDownload()
    }

    private fun tryAcquireSlot(): Boolean {
        // If another thread changes the count between get and compareAndSet, the loop rereads and
        // retries, so the count is decremented only while above zero.
        while (true) {
            val current = availableParallelism.get()
            if (current <= 0) return false
            if (availableParallelism.compareAndSet(current, current - 1)) return true
        }
    }

    fun checkIfAssetFileExists(folderPath: String, filePath: String): Boolean {
        val result: Boolean = fileUtils.checkIfFileExists(folderPath, filePath)
        Log.d(TAG, "Asset $folderPath/$filePath existence : $result \n")
        return result
    }

    fun deleteFolder(folderPath: String) {
        fileUtils.deleteFolder(folderPath)
    }

    fun deleteFile(filePath: String) {
        fileUtils.deleteFile(filePath)
    }

    fun deleteFolders(rootPath: String, paths: List<String>) {
        // Runs on the IO dispatcher and returns at once, so callers are not told when deletion
        // finishes.
        AssetDownloaderVarStore.coroutineScope.launch (CoroutineDispatcherProvider.IO) {
            fileUtils.deleteFolders(rootPath, paths)
        }
    }

    fun deleteFilesOverTTL(rootPath: String, ttlInMillis: Long) {
        AssetDownloaderVarStore.coroutineScope.launch (CoroutineDispatcherProvider.IO) {
            fileUtils.deleteFilesOverTTL(rootPath, ttlInMillis)
        }
    }

    fun checkIfAssetFileExists(filePath: String): Boolean {
        return fileUtils.checkIfFileExists(filePath)
    }

    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        return null
    }

    override fun convert(pgEvent: PGEvent): PGEvent {
        // Copies the incoming event into the DownloadManagerCallbackEvent type that
        // onDownloadEvent subscribes to.
        return DownloadManagerCallbackEvent().also { it.clone(pgEvent) }
    }

    override fun getType(): String {
        return callbackType
    }

    @Subscribe
    fun onDownloadEvent(event: DownloadManagerCallbackEvent) {
        //Handle Downloaded Event
        val eventString = JSONObject(event.payloadInfo)
        // A payload without a result object leaves status null, so the event is ignored and no
        // slot is released.
        val resultObj = eventString.optJSONObject("result")
        Log.d(TAG, "DownloadManager- onDownloadEvent: status - $eventString")
        Log.d(TAG, "DownloadManager- onDownloadEvent: result - $resultObj")

        var status: String? = null
        var progress: String

        if (resultObj != null) {
            status = resultObj.optString("status")
            progress = resultObj.optString("workerResult")
        }
        // Only these two statuses forward the result and free a slot; any other status changes
        // nothing. A non-null status implies that resultObj is non-null here.
        if((status == "SUCCEEDED") || (status == "FAILED")){
            val resultString = resultObj.toString()
            downloadManagerSubscriber.onResponseRecieved(resultString)
            // Frees the slot taken when this download was posted, then starts the next queued
            // request.
            availableParallelism.incrementAndGet()
            startDownload()
        }
    }

    // Process download request for parallel downloads based on availability.
     fun startDownload() {
        Log.d(TAG, "Available parallelism : $availableParallelism\n")
        // The work runs on the default dispatcher, so startDownload returns before the request is
        // polled or posted.
        AssetDownloaderVarStore.coroutineScope.launch(CoroutineDispatcherProvider.default) {
            try {
                // If queue is empty then return.
                if (priorityQueue.isEmpty()) {
                    // Checking first avoids taking a slot with nothing to run; if another
                    // coroutine still empties the queue, poll returns null and the slot is given
                    // back.
                    return@launch
                }
                // If availableParallelism is not available then return.
                if (!tryAcquireSlot()) {
                    // With the starting parallelism of one, a second request stops here until a
                    // finished download frees the slot.
                    Log.d(TAG, "----------- Download Manager : ----------- Parallelism limit reached\n")
                    return@launch
                }
                // Trigger event for File download to Asset Downloader module.
                priorityQueue.poll()?.let {
                    Log.d(TAG, "Got request $it \n")

                    val requestArray = generateRequestArray(it)
                    Log.d(TAG, "Generated requestArray $requestArray \n")
                    if (requestArray != null) {
                        val eventInfo = EventInfo("download", "downloader")

                        // All missing files of the request go out as one requestArray, so a single
                        // slot covers the whole batch.
                        val payloadInfo = JSONObject().apply {
                            put("requestArray", requestArray)
                            put("enableAnalytics", false)
                        }.toString()

                        val callbackInfo = EventInfo(callbackName, callbackType)
                        val pgEvent = PGEvent(eventInfo, payloadInfo, callbackInfo)
                        Log.d(TAG, "\n------ Posting event ------ $pgEvent" + "\n")
                        eventBus.postEvent(pgEvent)
                    } else {
                        // Every file already exists, so free the slot and move on to the next
                        // request.
                        resumeDownloadFromQueue()
                    }
                } ?: resumeDownloadFromQueue()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
