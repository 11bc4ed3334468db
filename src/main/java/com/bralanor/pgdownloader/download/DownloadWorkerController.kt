/*
 * Turns a download request into a unique WorkManager job and relays that job's progress and
 * outcome to listeners over EventBus. addDownloadRequest serializes each request item to JSON and
 * packs it, with the app's files directory and two flags, into the worker's input. It enqueues the
 * job under a name built from the request ID and returns a QUEUED task at once, without waiting
 * for the job to run. A main-thread observer on the job's WorkInfo then calls sendResponse for
 * running progress, for success and for any other finished state. Two maps keyed by request ID
 * keep the enqueue operation and the queued task.
 */
package com.bralanor.pgdownloader.download

import android.content.Context
import android.util.Log

import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.bralanor.pgdownloader.communication.events.DownloadRequest
import com.bralanor.pgdownloader.communication.events.DownloadResponsePayload
import com.bralanor.pgdownloader.communication.events.InternalDownloadResponse

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class DownloadWorkerController(
    private val context: Context
) : DownloadController {
    private val logTag = "DWC"
    /**
     * Maps request ID to its enqueue Operation; enqueuing the same request ID again overwrites the
     * earlier entry.
     */
    private val continuations: HashMap<String, Operation>
    /**
     * Holds the QUEUED snapshot per request ID, not the later states that the observer reports.
     */
    private val tasks: HashMap<String, DownloadTask>

    init {
         this.continuations = hashMapOf()
         this.tasks = hashMapOf()
    }

    override fun addDownloadRequest(downloadRequest: DownloadRequest, requestID: String): DownloadResponsePayload {
        try {
            Log.d(logTag, "addDownloadRequest")
            // WorkManager holds the job until a connected network is available.
            val constraints = Constraints.Builder().run {
                setRequiredNetworkType(NetworkType.CONNECTED)
                build()
            }
            val jsonList: MutableList<String> = mutableListOf()
            // Items are serialized one by one in array order, so an empty requestArray yields an
            // empty string array.
            for (item in downloadRequest.requestArray) {
                jsonList.add(Gson().toJson(item))
            }
            val inputData = Data.Builder().run {
                putStringArray("REQUEST_JSON", jsonList.toTypedArray())
                putString("directory", context.filesDir.path)
                // A null flag is stored as false, so the worker always finds both keys.
                putBoolean("ANALYTICS_ENABLED", downloadRequest.enableAnalytics ?: false)
                putBoolean("AUTO_UPDATE_ENABLED", downloadRequest.autoUpdateEnabled ?: false)
                build()
            }
            val downloadWorkRequest = OneTimeWorkRequest.Builder(DownloadWorker::class.java).run {
                setInputData(inputData)
                setConstraints(constraints)
                // Retries begin at 30000 ms and the delay grows exponentially with each further
                // attempt.
                setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30000L,
                    TimeUnit.MILLISECONDS
                )
                val downloadWorkRequest = build()
                downloadWorkRequest
            }
            // A work policy of 0 replaces pending work for the same request, anything else keeps it
            val downloadOperation = WorkManager.getInstance(context).enqueueUniqueWork(
                "downloadID:$requestID",
                downloadRequest.workPolicy?.run {
                	// A null workPolicy also falls through to KEEP below, so only an explicit 0
                	// replaces pending work named "downloadID:<requestID>".
                	if (this == 0) {
                		ExistingWorkPolicy.REPLACE
                	} else {
                		ExistingWorkPolicy.KEEP
                	}
                	} ?: ExistingWorkPolicy.KEEP,
                downloadWorkRequest
            )
            Log.d(logTag, "downloadOperation equequed :: ${downloadOperation.state.value}")
            // Follows the work and reports its progress and outcome as responses for this request
            CoroutineScope(Dispatchers.Main).launch {
                WorkManager.getInstance(context).getWorkInfoByIdLiveData(downloadWorkRequest.id)
                    .observeForever(object : Observer<WorkInfo> {
                        override fun onChanged(workInfo: WorkInfo?) {
                            val state = workInfo?.state
                            if (state == WorkInfo.State.SUCCEEDED) {
                                // The observer is detached on a terminal state so that no further
                                // callbacks reach it after the result is sent.
                                WorkManager.getInstance(context).getWorkInfoByIdLiveData(downloadWorkRequest.id).removeObserver(this)
                                // The non-null assertion holds because state can only equal
                                // SUCCEEDED when workInfo is non-null.
                                val outputData = workInfo!!.outputData
                                Log.d(logTag, "outputData:: $outputData")
                                // The result is null if the worker wrote no DOWNLOAD_RESULT key.
                                val result = outputData.getString("DOWNLOAD_RESULT")
                                val task = DownloadTask(
                                    requestID,
                                    "SUCCEEDED",
                                    100,
                                    result
                                )
                                sendResponse(true, task, callbackID = requestID)
                            } else if (state == WorkInfo.State.RUNNING) {
                                // When auto-update is off, RUNNING updates are dropped, and only
                                // the final outcome is reported.
                                if (downloadRequest.autoUpdateEnabled == true) {
                                    // A missing or non-Int "Progress" value becomes 0; for
                                    // example, a map holding only other keys reports progress 0.
                                    val progress = workInfo?.progress?.let {
                                    	(it.keyValueMap["Progress"] as? Int) ?: 0
                                    	}
                                    val task = DownloadTask(
                                        requestID,
                                        "RUNNING",
                                        progress
                                    )
                                    sendResponse(true, task, callbackID = requestID)
                                }
                            } else {
                                // ENQUEUED and BLOCKED are not finished, so they return here and
                                // the observer stays attached; only FAILED and CANCELLED get past
                                // this check.
                                if ((workInfo == null) || (state == null) || state.isFinished().not()) {
                                    Log.d(logTag, "onChanged:: State = $state")
                                    return
                                }
                                WorkManager.getInstance(context).getWorkInfoByIdLiveData(downloadWorkRequest.id).removeObserver(this)
                                // A failure carries no progress or result, and CANCELLED work is
                                // reported as FAILED as well.
                                val task = DownloadTask(requestID, "FAILED")
                                sendResponse(true, task, callbackID = requestID)
                            }
                        }
                    })
            }
            // The returned task carries the WorkManager job ID as a string, which is the only link
            // back to the enqueued work.
            val downloadTask = DownloadTask(
                requestID,
                "QUEUED",
                null,
                null,
                downloadWorkRequest.id.toString(),
                null
            )
            continuations[requestID] = downloadOperation
            tasks[requestID] = downloadTask
            return DownloadResponsePayload(true, downloadTask)
        } catch (e: IllegalStateException) {
            // WorkManager.getInstance throws IllegalStateException when WorkManager has not been
            // initialized.
            e.printStackTrace()
            return DownloadResponsePayload(
                false,
                null,
                "DOWNLOAD_ILLEGALSTATE_ERROR",
                e.message
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return DownloadResponsePayload(
                false,
                null,
                "UNKNOWN_ERROR",
                e.message
            )
        }
    }

    /**
     * Builds the payload, logs it and posts an InternalDownloadResponse tagged with callbackID to
     * the default EventBus. The observer ignores the returned payload, so the EventBus post is the
     * only way its results reach listeners.
     */
    fun sendResponse(
        success: Boolean,
        data: Any?,
        errorCode: String? = null,
        errorMessage: String? = null,
        callbackID: String
    ): DownloadResponsePayload {
        return try {
            DownloadResponsePayload(success, data, errorCode, errorMessage).also {
                Log.d(logTag, it.toString())
                EventBus.getDefault().post(
                    InternalDownloadResponse(
                        success, data, errorCode, errorMessage, callbackID
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback payload is returned but never posted, so listeners receive no event
            // when posting throws.
            DownloadResponsePayload(
                false,
                null,
                "UNKNOWN_ERROR",
                e.message
            )
        }
    }

}
