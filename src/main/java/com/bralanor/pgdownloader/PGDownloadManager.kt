package com.bralanor.pgdownloader

import android.content.Context
import com.bralanor.pgdownloader.communication.CommunicationInterface
import com.bralanor.pgdownloader.communication.events.DownloadRequest
import com.bralanor.pgdownloader.communication.events.DownloadResponsePayload
import com.bralanor.pgdownloader.communication.events.InternalDownloadResponse
import com.bralanor.pgdownloader.communication.events.LoadSOPayload
import com.bralanor.pgdownloader.communication.events.UnzipPayload
import com.bralanor.pgdownloader.download.DownloaderFactory
import com.bralanor.pgdownloader.util.DownloadErrorCode
import com.bralanor.pgdownloader.util.DownloadErrorMsg
import com.bralanor.pgdownloader.util.DownloadUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Runs the downloader's requests: downloads through the controller that DownloaderFactory makes
 * (the request's own "controller", else the module's), unzip and library loading through
 * DownloadUtils. Every outcome goes back through the CommunicationInterface under its request ID.
 */
class PGDownloadManager(
    private val context: Context,
    private val controllerName: String,
    private val communicationInterface: CommunicationInterface
) {
    private val downloaderFactory = DownloaderFactory()

    init {
        // The controllers post their progress and results on the default EventBus.
        EventBus.getDefault().register(this)
    }

    fun handleRequest(downloadRequest: DownloadRequest, requestID: String) {
        val controller = downloaderFactory.createDownloader(context, downloadRequest.controller ?: controllerName)
        if (controller == null) {
            communicationInterface.sendResponseEvent(
                false, null, DownloadErrorCode.DOWNLOAD_CONTROLLER_ERROR_CODE,
                DownloadErrorMsg.DOWNLOAD_CONTROLLER_ERROR, requestID
            )
            return
        }
        // A queued request answers later, through onDownloadResponse; only an error is told now.
        val response = controller.addDownloadRequest(downloadRequest, requestID)
        if (response.errorCode != null) reply(response, requestID)
    }

    fun unzip(unzipPayload: UnzipPayload, requestID: String) {
        reply(DownloadUtils.unzip(unzipPayload.fileSource, unzipPayload.fileDest), requestID)
    }

    fun loadSO(loadSOPayload: LoadSOPayload, requestID: String) {
        reply(DownloadUtils.loadNativeFile(loadSOPayload.fileDest, loadSOPayload.libraryName), requestID)
    }

    @Subscribe
    fun onDownloadResponse(response: InternalDownloadResponse) {
        communicationInterface.sendResponseEvent(
            response.isSuccess, response.res, response.errorCode, response.errorMsg, response.requestID
        )
    }

    private fun reply(response: DownloadResponsePayload, requestID: String) {
        communicationInterface.sendResponseEvent(
            response.isSuccess, response.res, response.errorCode, response.errorMsg, requestID
        )
    }
}
