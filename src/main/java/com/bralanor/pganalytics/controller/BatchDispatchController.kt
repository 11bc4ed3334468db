/*
 * Turns a dispatch request into a one-time WorkManager job that runs AnalyticsSyncWorker. dispatch
 * enqueues the request from buildBatchWorkRequest under a unique name. That request carries the
 * stored configuration as JSON input, plus the shared constraints and linear backoff.
 */
package com.bralanor.pganalytics.controller

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.workDataOf
import com.bralanor.pganalytics.db.ConfigStore
import com.bralanor.pganalytics.utils.AnalyticsUtils
import com.bralanor.pganalytics.utils.PGAnalyticsConfiguration
import com.bralanor.pganalytics.utils.PGAnalyticsLog
import com.bralanor.pganalytics.worker.AnalyticsSyncWorker
import com.google.gson.Gson
import java.util.concurrent.TimeUnit

internal class BatchDispatchController(private val appContext: Context) : DispatchController {

    /**
     * Read once at construction, and every request built later serializes this same object.
     */
    private val configuration: PGAnalyticsConfiguration =
        ConfigStore.Instance.getInstance(appContext).getConfiguration()

    override fun dispatch(shouldDispatch: Boolean) {

        // When the flag is false, nothing is logged or enqueued.
        if (shouldDispatch) {
            PGAnalyticsLog.debug("Analytics", "DISPATCH :: BATCH worker started")
            val workManager = WorkManager.getInstance(appContext)
            workManager.enqueueUniqueWork("one_time_work_request", ExistingWorkPolicy.KEEP, buildBatchWorkRequest())// KEEP leaves an already queued request in place
        }
    }

    fun buildBatchWorkRequest(): OneTimeWorkRequest {
        return OneTimeWorkRequest.Builder(AnalyticsSyncWorker::class.java)
            .addTag("one_time_work_request")
            .setInputData(workDataOf("config" to Gson().toJson(configuration)))
            .setConstraints(AnalyticsUtils.getConstraints())
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                WorkRequest.DEFAULT_BACKOFF_DELAY_MILLIS,
                TimeUnit.MILLISECONDS
            ).build()
    }
}
