package com.bralanor.pgdownloader.download

import com.bralanor.pgdownloader.communication.events.DownloadRequest
import com.bralanor.pgdownloader.communication.events.DownloadResponsePayload

/**
 * A way of downloading files: it queues the request and posts its progress and outcome as
 * InternalDownloadResponse on the default EventBus.
 */
interface DownloadController {
    fun addDownloadRequest(downloadRequest: DownloadRequest, requestID: String): DownloadResponsePayload
}
