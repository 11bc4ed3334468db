/*
 * Turns React Native's priority-download requests into calls on the asset downloader and carries
 * each downloader result back to JS. Each interactor owns one DownloadManager and is also that
 * manager's subscriber, so requests go out through addDownloadToPriorityQueue and results return
 * through onResponseRecieved. The two delete calls go straight to the manager.
 */
package com.bralanor.coregame.rnmodule.reverie.prioritydownloader.interactor

import android.content.Context
import com.bralanor.assetdownloader.DownloadManager
import com.bralanor.assetdownloader.interfaces.DownloadManagerSubscriber
import com.bralanor.assetdownloader.model.AssetsDownloadRequest
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * React Native's side of the priority asset queue: queues RN's requests on the asset downloader
 * and sends each result back to RN through NativeToJSHandler.
 */
class RNDownloadManagerInteractor(context: Context, eventBus: PGEventBus) : DownloadManagerSubscriber {
    /**
     * Passing this as the subscriber is what routes this manager's results to onResponseRecieved
     * below.
     */
    private val downloadManager = DownloadManager(context, eventBus, this)

    /** downloadRequest: a JSON array of requests (assetsList, priority, folderPath, interrupt). */
    fun addDownloadToPriorityQueue(downloadRequest: String) {
        // The anonymous TypeToken subclass keeps the List element type at runtime, so Gson builds
        // AssetsDownloadRequest objects rather than generic maps.
        val requests: List<AssetsDownloadRequest> =
            Gson().fromJson(downloadRequest, object : TypeToken<List<AssetsDownloadRequest>>() {}.type)
        downloadManager.addRequestsToPriorityQueue(requests)
    }

    fun deleteFolders(rootPath: String, folders: List<String>) = downloadManager.deleteFolders(rootPath, folders)

    fun deleteFilesOverTTL(rootFolder: String, ttlInMillis: Long) = downloadManager.deleteFilesOverTTL(rootFolder, ttlInMillis)

    override fun onResponseRecieved(response: String) {
        val message = NativeToJSHandlerModel().apply {
            key = DownloadManager.callbackName
            payload = response
        }
        // The model is serialized to a string and nested under message, so JS receives it encoded
        // twice.
        val payload = JSONObject().put("methodName", "NativeToJSHandler").put("message", Gson().toJson(message))
        DynamicFeatureCommunicator.sendMessageToRN(PGEvent(EventInfo("na", "na"), payload.toString(), EventInfo("na", "na")))
    }
}
