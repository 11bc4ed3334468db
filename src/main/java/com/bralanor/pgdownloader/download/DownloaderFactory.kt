/*
 * Maps a type string to a DownloadController implementation built from the given Context.
 */
package com.bralanor.pgdownloader.download

import android.content.Context
import android.util.Log

class DownloaderFactory() {

    private val logTag="DownloaderFactory"
    fun createDownloader(context: Context, type: String): DownloadController? {
        return when (type) {
            "manager" -> DownloadManagerController(context)
            "worker" -> DownloadWorkerController(context)
            else -> {
                Log.e(logTag,"Wrong Type")
                null
            }
        }
    }

}
