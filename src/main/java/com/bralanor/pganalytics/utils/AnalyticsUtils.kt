package com.bralanor.pganalytics.utils

import androidx.work.Constraints
import androidx.work.NetworkType

/**
 * Work using these constraints waits until some network connection is available.
 */
object AnalyticsUtils {

    /**
     * Method to get condition to be met before WorkManager can be triggered
     */
    fun getConstraints(): Constraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
}
