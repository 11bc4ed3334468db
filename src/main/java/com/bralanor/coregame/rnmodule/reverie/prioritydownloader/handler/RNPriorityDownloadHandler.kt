/*
 * A singleton takes JSON strings, decodes them with Gson and hands them to one shared
 * RNDownloadManagerInteractor. That interactor is created on first use from
 * KrakenApplication.mAppContext and eventBus, so both must be ready before any call. The two
 * deletion methods catch every Exception and send it to Crashlytics. The queue method does no
 * parsing and catches nothing.
 */
package com.bralanor.coregame.rnmodule.reverie.prioritydownloader.handler

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.reverie.prioritydownloader.interactor.RNDownloadManagerInteractor
import com.bralanor.coregame.rnmodule.reverie.prioritydownloader.model.DeleteAssetsTTLPayload
import com.bralanor.coregame.rnmodule.reverie.prioritydownloader.model.DeleteFolderPayload
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object RNPriorityDownloadHandler {

    const val TAG = "PriorityDownloadHandler"
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still get a single
     * instance.
     */
    private val rnDownloadManagerInteractor: RNDownloadManagerInteractor by lazy {
        RNDownloadManagerInteractor(
            KrakenApplication.mAppContext,
            KrakenApplication.eventBus
        )
    }

    /**
     * The string is forwarded unparsed. Exceptions thrown here reach the caller because there is
     * no try block.
     */
    fun addAssetsToDownloadQueue(downloadRequest: String) {
        rnDownloadManagerInteractor.addDownloadToPriorityQueue(downloadRequest)
    }

    fun deleteAssetFolders(deletionData: String) {
        try {
            Logger.d(TAG, "Received payload $deletionData for deletion")
            // The anonymous TypeToken subclass captures the target type. Malformed JSON throws,
            // and so does a null result from empty input, when payload is read. Both go to the
            // catch block.
            val payload = Gson().fromJson<DeleteFolderPayload>(deletionData, object : TypeToken<DeleteFolderPayload>() {
            }.type)
            rnDownloadManagerInteractor.deleteFolders(payload.rootPath, payload.folders)
        } catch (e: Exception) {
            // The error is logged and not rethrown, so the caller gets no failure signal.
            CrashlyticsUtility.logException(e)
        }
    }

    fun deleteAssetsOverTTL(deletionData: String) {
        try {
            // Decodes rootFolder and ttlInMillis the same way deleteAssetFolders decodes its
            // payload.
            val payload = Gson().fromJson<DeleteAssetsTTLPayload>(deletionData, object: TypeToken<DeleteAssetsTTLPayload>() {}.type)
            rnDownloadManagerInteractor.deleteFilesOverTTL(payload.rootFolder, payload.ttlInMillis)
        } catch (e: Exception){
            CrashlyticsUtility.logException(e)
        }

    }
}
