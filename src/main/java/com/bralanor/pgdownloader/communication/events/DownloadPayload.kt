/*
 * Describes one file download: source, destination, optional hash and pre-download temp-file flag.
 */
package com.bralanor.pgdownloader.communication.events

data class DownloadPayload(
    val downloadId: String = "",
    val fileSource: String,
    val fileDest: String,
    val fileHash: String? = "",
    val saveInTempFilePreDownload: Boolean? = false
)
