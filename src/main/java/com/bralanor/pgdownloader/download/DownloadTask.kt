/*
 * Holds one download's fixed id alongside its mutable status, progress, result and path, with the
 * optional fields starting as null.
 */
package com.bralanor.pgdownloader.download

data class DownloadTask(
    val id: String,
    var status: String,
    var progress: Int? = null,
    var workerResult: String? = null,
    val downloadIdFromController: String?=null,
    var downloadPath: String?=null)
