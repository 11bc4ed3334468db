/*
 * Stores download-completion flags for dynamic feature modules and for the SO file in the
 * sprefLoggedInOnce preference store, and announces completion to the Unity and React Native
 * sides. Each DFMModuleType gets its own boolean key, while the SO file status uses one fixed key.
 * Every flag reads as false until it is set. The two update...To methods never read these flags
 * and always report success, wrapping their messages in PGEvent envelopes and passing them to
 * DynamicFeatureCommunicator.
 */
package com.bralanor.coregame.common.dynamicasset

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DFMModuleType
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.pc.downloadAssets.enums.DownloadStatusEnum
import com.bralanor.coregame.common.pc.downloadAssets.enums.GameTypeEnum
import com.bralanor.coregame.common.pc.models.DownloadAssetsCallbackModel
import com.bralanor.coregame.common.utility.attributions.controller.NAEUtilityController
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import org.json.JSONObject

open class BaseDynamicAssetManager {
    /**
     * The when is used as a value, so it must cover every DFMModuleType; adding a module type
     * fails compilation until it gets its own key. RN and RC therefore never share a flag.
     */
    private fun getSharedPrefKeyBasedOnDFMType(modulesType: DFMModuleType) =
        when (modulesType) {
            DFMModuleType.DYNAMIC_RN -> "DFM_RN_DOWNLOAD_STATUS"
            DFMModuleType.DYNAMIC_RC -> "DFM_RC_DOWNLOAD_STATUS"
        }

    /**
     * A module that was never marked reads as the default false, and a null result is also treated
     * as not downloaded.
     */
    fun getDFMDownloadStatusSharedPref(moduleName: DFMModuleType): Boolean {
        val dfmModuleDownloadSharedPrefKey = getSharedPrefKeyBasedOnDFMType(moduleName)

        val value = PreferenceManager.getInstance().getBoolean(
            KrakenApplication.getApplicationContext(),
            "sprefLoggedInOnce",
            dfmModuleDownloadSharedPrefKey,
            false
        )

        return value ?: false
    }

    fun getDownloadStatusSharedPrefs(): Boolean {
        // The key must match the one updateDownloadStatusSharedPrefs writes, or reads will stay
        // false.
        val so_file_download_success = "SO_FILE_STATUS"
        val downloadSuccessSharedPreference = PreferenceManager.getInstance()
            .getBoolean(
                KrakenApplication.getApplicationContext(), "sprefLoggedInOnce",
                so_file_download_success, false
            )
        return downloadSuccessSharedPreference ?: false
    }

    /**
     * This writes the key that getDFMDownloadStatusSharedPref reads, in the same store, so a value
     * set here is returned there.
     */
    fun setDFMDownloadStatusSharedPref(modulesName: DFMModuleType, statusVal: Boolean) {
        val dfmModuleDownloadSharedPrefKey = getSharedPrefKeyBasedOnDFMType(modulesName)
        PreferenceManager.getInstance().setBoolean(
            KrakenApplication.getApplicationContext(),
            "sprefLoggedInOnce", dfmModuleDownloadSharedPrefKey, statusVal
        );
    }

    fun updateDownloadStatusSharedPrefs(value: Boolean) {
        val so_file_download_success = "SO_FILE_STATUS"
        PreferenceManager.getInstance()
            .setBoolean(
                KrakenApplication.getApplicationContext(),
                "sprefLoggedInOnce", so_file_download_success, value
            )
    }

    fun updateDownloadStatusToUnity() {
        // The NAE event fires only when the stored user id is not "0" and the NAE controller has
        // been initialized. The Unity message below is sent in every case.
        if (!(PreferenceManager.getInstance().userId
                .toString() == "0") && NAEUtilityController.isNaeControllerInitialized
                .get()
        ) {
            NativeUtil.sendMecStatusNaeEvent()
        }

        Logger.e("EDS_MEC", "sending download status from ADM");

        val eventInfo = EventInfo(
            "DFM_RN_DOWNLOAD",
            "unity_native_callback"
        )
        // This builds event data of the form {"isSuccess":true,"result":{"downloaded":true}}, sent
        // under DFM_RN_DOWNLOAD with unity_native_callback.
        val root = JSONObject()
        root.put("isSuccess", true)
        val result = JSONObject()
        result.put("downloaded", true)
        root.put("result", result)
        val eventData = root.toString()
        val pgEvent = PGEvent(eventInfo, eventData, EventInfo("na", "na"))
        DynamicFeatureCommunicator.sendMessageToUnity(pgEvent)
    }

    /**
     * Sends three separate RN messages. Each one is a JSON envelope holding methodName and
     * message, where message is the Gson form of a NativeToJSHandlerModel carrying a key and a
     * payload string.
     */
    fun updateDownloadedStatusToRN() {
        val DOWNLOAD_STATUS_UNITY_SO = "DOWNLOAD_STATUS_UNITY_SO"
        val modelSo = NativeToJSHandlerModel()
        modelSo.setKey(DOWNLOAD_STATUS_UNITY_SO)
        val jsonObject = JSONObject()
        jsonObject.put("result", "SUCCESS")
        modelSo.setPayload(jsonObject.toString())

        val callBackDispatcherMethodName =
            if ("poker_primary".contains("poker")) "NativeToJSHandlerPoker" else "NativeToJSHandler"
        val pgEvent = PGEvent(
            EventInfo("na", "na"),
            JSONObject().apply {
                put("methodName", callBackDispatcherMethodName)
                // The payload is already a JSON string, so it stays a string inside message, and
                // the receiver must decode that inner JSON separately.
                put("message", Gson().toJson(modelSo).toString())
            }.toString(), EventInfo("na", "na")
        )
        DynamicFeatureCommunicator.sendMessageToRN(pgEvent)

        val SO_FILE_LOADER = "SO_FILE_LOADER"
        val modelSoFileLoader = NativeToJSHandlerModel()
        modelSoFileLoader.setKey(SO_FILE_LOADER)
        val jsonObjectSoFileLoader = JSONObject()
        jsonObjectSoFileLoader.put("result", "SUCCESS")
        modelSoFileLoader.setPayload(jsonObjectSoFileLoader.toString())

        val pgEvent1 = PGEvent(
            EventInfo("na", "na"),
            JSONObject().apply {
                put("methodName", callBackDispatcherMethodName)
                put("message", Gson().toJson(modelSoFileLoader).toString())
            }.toString(), EventInfo("na", "na")
        )
        DynamicFeatureCommunicator.sendMessageToRN(pgEvent1)


        val PC_UNITY_ASSETS_DOWNLOAD = "PC_UNITY_ASSETS_DOWNLOAD"
        // Reports download success for the SNL game type with null as the second argument; under
        // Gson's default settings that null field is left out of the JSON.
        val downloadedModelObj = DownloadAssetsCallbackModel(GameTypeEnum.SNL.gameID, null, DownloadStatusEnum.DOWNLOAD_SUCCESS.downloadStatus)
        val downloadAssetsPayload = NativeToJSHandlerModel()
        downloadAssetsPayload.setKey(PC_UNITY_ASSETS_DOWNLOAD)
        // Passing the class explicitly makes Gson serialize against DownloadAssetsCallbackModel's
        // declared type.
        val downloadAssetsPayLoadObj: String = Gson().toJson(downloadedModelObj, DownloadAssetsCallbackModel::class.java)
        downloadAssetsPayload.setPayload(downloadAssetsPayLoadObj)
        val pgEvent2 = PGEvent(
            EventInfo("na", "na"),
            JSONObject().apply {
                put("methodName", "NativeToJSHandler")
                put("message", Gson().toJson(downloadAssetsPayload).toString())
            }.toString(), EventInfo("na", "na")
        )
        DynamicFeatureCommunicator.sendMessageToRN(pgEvent2)
    }
}
