/*
 * Handles the dynamic-asset download-success event by parsing its JSON payload, storing each
 * downloaded asset's name and md5 in preferences, and keeping a stored download-status flag up to
 * date. route dispatches on the event name to handleDownloadResponse, which does the parsing and
 * the preference writes. When DynamicAssetUtility reports every asset complete and its
 * dynamic-asset-and-SO check passes, checkAndSendAssetDownloadCompleteStatus updates the RN side
 * through the utility. It then has sendSNLAssetsDownloadsEventRn send a
 * START_UNITY_ASSETS_DOWNLOAD callback through the comm interface. State is shared only through
 * the PreferenceManager singleton and DynamicAssetUtility, so the order of writes and checks
 * matters.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.dynamicasset

import android.util.Log

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.dynamicasset.DynamicAssetUtility
import com.bralanor.coregame.common.pc.downloadAssets.enums.DownloadStatusEnum
import com.bralanor.coregame.common.pc.downloadAssets.enums.GameTypeEnum
import com.bralanor.coregame.common.pc.models.DownloadAssetsCallbackModel
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.android.gms.common.util.CollectionUtils
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

class DynamicAssetComplexEventRouter : ComplexEventRouter {

    companion object {
        /**
         * Event names this router accepts; route matches only this one.
         */
        val supportedEvents: List<String> = CollectionUtils.listOf(
            "DYNAMIC_ASSET_DOWNLOAD_SUCCESS"
        )
        const val TAG = "DynamicAssetRouter"
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Log.d(TAG, "route")
        // Any other event name falls through the when with no action.
        when (pgEvent.eventData.name) {
            "DYNAMIC_ASSET_DOWNLOAD_SUCCESS" -> {
                handleDownloadResponse(pgEvent, commInterface)
            }

        }
    }

    private fun handleDownloadResponse(
        pgEvent: PGEvent,
        complexLayerCommInterface: ComplexLayerCommInterface
    ) {
        // The JSONObject constructor throws JSONException on malformed payloadInfo, and nothing
        // here catches it.
        val response = JSONObject(pgEvent.payloadInfo)
        val result = response.optJSONObject("result")
        Log.d(TAG,"handleDownloadResponse: status - ${response}")
        Log.d(TAG,"handleDownloadResponse: result - $result")
        Log.e("DYnamic Router",  "DYNAMIC_ISSUE - Count ${DynamicAssetUtility.dynamicAssetDownloadCount()}")

        // If "result" is absent, id and status are null, status matches neither branch, and the
        // method does nothing further.
        val id = result?.optString("id")
        val status = result?.optString("status")
        // A missing or empty workerResult becomes "[]", so the loop runs zero times; a non-array
        // string would throw.
        val workerResult = JSONArray(result?.optString("workerResult")?.takeIf { it.isNotEmpty() } ?: "[]")
        Log.d(TAG,"handleDownloadResponse: IS_DOWNLOAD_COMPLETE - $result")
        when (status) {
            "SUCCEEDED" -> {
                // Items are handled in order and the first one not marked downloaded ends the
                // loop. For example, [A true, B false, C true] stores A only.
                for (i in 0..<workerResult.length()){
                    // This cast throws ClassCastException if an array element is not a JSON
                    // object.
                    val item = workerResult.get(i) as JSONObject
                    if (item.optBoolean("isDownloaded",false)){
                        val assetName = item.optString("name")
                        val md5 = item.optString("md5")
                        PreferenceManager.getInstance().setDynamicAssetStatus(assetName,md5)
                        Log.d(TAG,"handleDownloadResponse: success case name - $assetName || md5 - $md5")

                        // Completeness is rechecked after every stored asset, so the flag may be
                        // written false several times before a later item writes true.
                        val dynamicDownloadedStatus = DynamicAssetUtility.checkIfAssetDownloadComplete()
                        Log.d(TAG,"handleDownloadResponse: IS_DOWNLOAD_COMPLETE - $dynamicDownloadedStatus")
                        if (dynamicDownloadedStatus){
                            //Asset Download completed
                            PreferenceManager.getInstance().setBoolean(
                                KrakenApplication.getApplicationContext(),
                                "sprefLoggedInOnce",
                                "DYNAMIC_ASSET_DOWNLOAD_STATUS",
                                true
                            )
                            // Runs only after the status flag has been stored as true.
                            DynamicAssetUtility.checkBothAssetTypesAndUpdateStatus()
                            val dynamicAssetAndSODownloaded = DynamicAssetUtility.isDynamicAssetAndSODownloaded()
                            // Calls the check a second time just for the log.
                            Log.d(TAG,"handleDownloadResponse: dynamicAssetAndSODownloaded - ${DynamicAssetUtility.isDynamicAssetAndSODownloaded()}")
                            if (dynamicAssetAndSODownloaded){
                                checkAndSendAssetDownloadCompleteStatus(complexLayerCommInterface)
                            }
                        }else{
                            PreferenceManager.getInstance().setBoolean(
                                KrakenApplication.getApplicationContext(),
                                "sprefLoggedInOnce",
                                "DYNAMIC_ASSET_DOWNLOAD_STATUS",
                                false
                            )

                        }
                    }else {
                        Log.d(TAG, "download failed :: $item")
                        break
                    }
                }
            }
            "FAILED" -> {
                Log.e(TAG,  "handleDownloadResponse: failure case status - $status")
                // Only FAILED clears the flag; any other status leaves preferences untouched.
                PreferenceManager.getInstance().setBoolean(
                    KrakenApplication.getApplicationContext(),
                    "sprefLoggedInOnce",
                    "DYNAMIC_ASSET_DOWNLOAD_STATUS",
                    false
                )
            }
        }
    }

    /**
     * RN is updated through the utility first, and the callback event is sent second.
     */
    private fun checkAndSendAssetDownloadCompleteStatus(complexLayerCommInterface: ComplexLayerCommInterface) {
        DynamicAssetUtility.updateDownloadedStatusToRN()
        sendSNLAssetsDownloadsEventRn(complexLayerCommInterface)
        Log.e(TAG,"checkAndSendAssetDownloadCompleteStatus")
    }

    private fun sendSNLAssetsDownloadsEventRn(complexLayerCommInterface: ComplexLayerCommInterface) {
        Log.e(TAG,"sendSNLAssetsDownloadsEventRn: SEND_SNL_ASSET_RN_CALLBACK")

        // Built with the SNL game id, a null middle argument and the success status.
        val downloadAssetsCallbackModel = DownloadAssetsCallbackModel(
            GameTypeEnum.SNL.gameID,
            null,
            DownloadStatusEnum.DOWNLOAD_SUCCESS.downloadStatus
        )
        // If no SNL callback metadata is stored, nothing is sent.
        DynamicAssetUtility.getSnlCallbackMeta()?.let { metaData ->
            val complexEventData = EventInfo(
                "START_UNITY_ASSETS_DOWNLOAD",
                "snl",
                metaData
            )
            var resultRequestedEntryPayload = JSONObject()
            resultRequestedEntryPayload.put("isSuccess",true)
            // Gson serialises the model to a string, which is stored as a string value under
            // "result", so the receiver gets nested JSON text rather than an object.
            val requestDataResponse = Gson().toJson(downloadAssetsCallbackModel, DownloadAssetsCallbackModel::class.java)
            resultRequestedEntryPayload.put("result", requestDataResponse)
            val complexEventPayLoad = resultRequestedEntryPayload.toString()
            val nativeEventData = EventInfo(
                "START_UNITY_ASSETS_DOWNLOAD",
                "snl"
            )
            val callbackEvent = PGEvent(
                complexEventData,
                complexEventPayLoad,
                nativeEventData
            )
            complexLayerCommInterface.onRouterResponse(callbackEvent, false, true)
        }
    }


}
