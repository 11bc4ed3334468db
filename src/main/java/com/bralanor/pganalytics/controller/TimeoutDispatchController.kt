package com.bralanor.pganalytics.controller

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.bralanor.pganalytics.db.ConfigStore
import com.bralanor.pganalytics.utils.AnalyticsUtils
import com.bralanor.pganalytics.utils.PGAnalyticsLog
import com.bralanor.pganalytics.worker.PeriodicWakeWorker
import java.util.concurrent.TimeUnit

internal class TimeoutDispatchController(private val context: Context) : DispatchController {

    /**
     * Schedules the periodic request whatever shouldDispatch holds.
     */
    override fun dispatch(shouldDispatch: Boolean) {
        PGAnalyticsLog.debug("Analytics", "DISPATCH :: TIMEOUT worker started")

        val workManager = WorkManager.getInstance(context)

        // KEEP leaves an already scheduled periodic request in place instead of replacing it.
        workManager.enqueueUniquePeriodicWork(
            "periodic_work_request", ExistingPeriodicWorkPolicy.KEEP, buildPeriodicWorkRequest()
        )
    }

    /*
    * Periodic request repeating at the configured maximum time interval (in minutes).
    * setInitialDelay = the minimum amount of the time that must elapse before the worker runs.
    */

    fun buildPeriodicWorkRequest(): PeriodicWorkRequest {

        // maxTimeInterval is read in minutes on each build. Because of KEEP, a changed value does
        // not replace a request that is already scheduled. WorkManager raises periods below its
        // minimum of 15 minutes.
        val maxInterval = ConfigStore.Instance.getInstance(context).getConfiguration().maxTimeInterval.toLong()
        // For example, maxTimeInterval 30 repeats every 30 minutes, and the first run comes no
        // sooner than 10 seconds after enqueueing.
        return PeriodicWorkRequest.Builder(PeriodicWakeWorker::class.java, maxInterval, TimeUnit.MINUTES)
            .setInitialDelay(10L, TimeUnit.SECONDS)
            .setConstraints(AnalyticsUtils.getConstraints())
            .addTag("periodic_work_request")
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                WorkRequest.MIN_BACKOFF_MILLIS,
                TimeUnit.MILLISECONDS
            ).build()
    }
}
