/*
 * Turns a wake-up into a background sync. doWork asks WorkManager to enqueue the request from
 * buildSyncRequest under the unique name "one_time_work_request". Because of KEEP, a wake that
 * comes while that work is still pending or running leaves the existing request in place.
 * buildSyncRequest captures the stored configuration as JSON when it builds the request, so the
 * sync worker sees the configuration as it was at that wake.
 */
package com.bralanor.pganalytics.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.bralanor.pganalytics.db.ConfigStore
import com.bralanor.pganalytics.utils.AnalyticsUtils
import com.bralanor.pganalytics.utils.PGAnalyticsLog
import com.google.gson.Gson
import java.util.concurrent.TimeUnit

/**
 * When woken, enqueues a unique one-time [AnalyticsSyncWorker] that carries
 * the current configuration as input data.
 */
class PeriodicWakeWorker(private val ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    override fun doWork(): Result {
        PGAnalyticsLog.debug("Analytics", "DISPATCH :: TIMEOUT worker started")
        WorkManager.getInstance(ctx)
            .enqueueUniqueWork(
                "one_time_work_request",
                ExistingWorkPolicy.KEEP,
                buildSyncRequest()
            )
        // Success means only that the enqueue call returned; the sync's own outcome and retries
        // belong to its separate request.
        return Result.success()
    }

    fun buildSyncRequest(): OneTimeWorkRequest {
        // The configuration is serialized to a string because WorkManager input data holds only
        // primitives and strings.
        val configurationJson = Gson().toJson(ConfigStore.Instance.getInstance(ctx).getConfiguration())
        return OneTimeWorkRequest.Builder(AnalyticsSyncWorker::class.java)
            .addTag("one_time_work_request")
            .setInputData(workDataOf("config" to configurationJson))
            .setConstraints(AnalyticsUtils.getConstraints())
            .setBackoffCriteria(BackoffPolicy.LINEAR, 30_000, TimeUnit.MILLISECONDS)
            .build()
    }
}
