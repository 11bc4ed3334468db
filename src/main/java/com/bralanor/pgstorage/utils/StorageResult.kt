/*
 * Two uppercase status strings, one for failure and one for success.
 */
package com.bralanor.pgstorage.utils

internal object StorageResult {
    const val FAILED = "FAILED"
    const val SUCCESS = "SUCCESS"
}
