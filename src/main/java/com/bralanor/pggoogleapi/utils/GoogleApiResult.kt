/*
 * Status strings a response can carry; picker launches report ACTIVITYSTARTED.
 */
package com.bralanor.pggoogleapi.utils

object GoogleApiResult {
    const val SUCCESS = "SUCCESS"
    const val FAILED = "FAILED"
    const val ACTIVITYSTARTED = "ACTIVITYSTARTED"
}
