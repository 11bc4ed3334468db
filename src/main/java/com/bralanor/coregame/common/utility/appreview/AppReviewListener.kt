package com.bralanor.coregame.common.utility.appreview

/**
 * Told once whether the Play in-app review flow went through.
 */
fun interface AppReviewListener {
    fun onResponse(isSuccess: Boolean)
}
