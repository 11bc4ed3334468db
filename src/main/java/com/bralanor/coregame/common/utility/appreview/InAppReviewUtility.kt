package com.bralanor.coregame.common.utility.appreview

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Play in-app review: asks Play for a review flow and shows it over the activity. The listener
 * hears whether the request and the flow completed; Play never says whether a review was left.
 */
object InAppReviewUtility {

    fun showAppReviewDialog(activity: Activity, listener: AppReviewListener) {
        val reviewManager = ReviewManagerFactory.create(activity)
        reviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                reviewManager.launchReviewFlow(activity, request.result)
                    .addOnCompleteListener { onReviewTaskComplete(listener, it) }
            } else {
                onReviewTaskComplete(listener, request)
            }
        }
    }

    fun onReviewTaskComplete(listener: AppReviewListener, task: Task<*>) {
        listener.onResponse(task.isSuccessful)
    }
}
