/*
 * Handles INIT_ZK_N_LOAD_SO. It stores the ZK config from the payload and replies with a storage
 * request, then starts downloads and settles the SO file state according to flavor and build
 * flags. saveZkData runs first and, as a side effect, pushes cookie and header config to the
 * network layer through setModuleConfig before its response is sent. The later branches either ask
 * the RN side to load the SO file or record SO_FILE_DOWNLOAD_STATUS as true and refresh the asset
 * status.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.initzk

import android.content.Context
import android.util.Log
import com.bralanor.coregame.BuildConfig
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.DFMModuleType
import com.bralanor.coregame.common.communication.DynamicFeatureManager
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.dynamicasset.DynamicAssetUtility
import com.bralanor.coregame.common.pc.downloadAssets.AssetDownloadManager
import com.bralanor.coregame.common.pc.downloadAssets.enums.GameTypeEnum
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnetwork.utils.CookieConfig
import com.bralanor.pgnetwork.utils.ReplicateUrlData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONArray
import org.json.JSONObject

class InitZKNLoadSOComplexEventRouter : ComplexEventRouter{

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Log.d(TAG, "route")
        if(pgEvent.eventData.name == "INIT_ZK_N_LOAD_SO"){
            // The storage response goes out before any download starts. When the payload's data
            // field is blank, an event named "na" with body "{}" is sent instead, and the network
            // config is not set.
            commInterface.onRouterResponse(saveZkData(pgEvent,commInterface))
            if(FlavorManager.isAnyPokerFlavor()){
                // The ?. call means no Unity asset download happens when getInstance returns null.
                AssetDownloadManager.getInstance(GameTypeEnum.POKER_STANDALONE)?.downloadPCUnityAssets(
                    KrakenApplication.getApplicationContext(),
                    GameTypeEnum.POKER_STANDALONE,GameTypeEnum.POKER_STANDALONE.gameID,commInterface,pgEvent
                )
            }
            // The dynamic RC module is installed only for these two flavors.
            if (FlavorManager.isReveriePlaystoreFlavor() || FlavorManager.isPokerPSFlavor()){
                Logger.d(TAG, "downloadDynamicMod")
                downloadDynamicMod()
            }

            if(BuildConfig.UNITY_DYNAMIC_ASSET_BUILD){
                Logger.d(TAG, "DynamicAssetUtility.downloadRequiredAssets()")
                DynamicAssetUtility.downloadRequiredAssets()
            }

            // The flavor result is not used; the SO handling below runs for every flavor
            if(!FlavorManager.isPokerPSLiteFlavor()){
                FlavorManager.isPokerPSFlavor()
            }

            // The outer test passes when DYNAMIC_RC_PS_BUILD is true, or when the SO is not
            // bundled in a dynamic asset build. For example, with DYNAMIC_RC_PS_BUILD true and
            // IS_UNITY_SO_BUNDLED true, a non-reverie flavor reaches the bundled branch below. In
            // the reverie playstore flavor, this branch does nothing about the SO.
            if(BuildConfig.DYNAMIC_RC_PS_BUILD || (!BuildConfig.IS_UNITY_SO_BUNDLED && BuildConfig.UNITY_DYNAMIC_ASSET_BUILD)){
                if(!FlavorManager.isReveriePlaystoreFlavor()){
                    Logger.d(TAG, "LoadSo:: Non PS Bundle")
                    if(!BuildConfig.IS_UNITY_SO_BUNDLED){
                        Log.d(TAG, "LoadSo:: event sent")
                        FirebaseCrashlytics.getInstance().log("InitZKNLoadSOComplexEventRouter::LoadSo event sent")
                        // The original payload is forwarded unchanged with the LOAD_SO_FILE
                        // request.
                        commInterface.onRouterResponse(PGEvent(EventInfo("LOAD_SO_FILE", "rn_native_callback",), pgEvent.payloadInfo , EventInfo()))
                    }else{
                        Logger.d(TAG, "InitZKNLoadSOComplexEventRouter:: So already bundled 2")
                        FirebaseCrashlytics.getInstance().log("InitZKNLoadSOComplexEventRouter:: So already bundled 2")
                        // Marking the status true records the SO as present, so it is not
                        // requested.
                        PreferenceManager.getInstance()
                            .setBoolean(
                                KrakenApplication.getApplicationContext(),
                                "sprefLoggedInOnce",
                                "SO_FILE_DOWNLOAD_STATUS",
                                true,
                            )
                        DynamicAssetUtility.checkBothAssetTypesAndUpdateStatus()
                    }
                }
            }else{
                // This branch runs when DYNAMIC_RC_PS_BUILD is false and either the SO is bundled
                // or the build is not a dynamic asset build. Unlike the inner bundled branch, it
                // also calls updateDownloadedStatusToRN before the asset check.
                Logger.d(TAG, "SO is bundled")
                FirebaseCrashlytics.getInstance().log("InitZKNLoadSOComplexEventRouter:: So already bundled 1")
                PreferenceManager.getInstance()
                    .setBoolean(
                        KrakenApplication.getApplicationContext(),
                        "sprefLoggedInOnce",
                        "SO_FILE_DOWNLOAD_STATUS",
                        true,
                    )
                DynamicAssetUtility.updateDownloadedStatusToRN()
                DynamicAssetUtility.checkBothAssetTypesAndUpdateStatus()
            }
        }
    }

    private fun getTempFileName(fileName: String): String{

        return fileName.substring(0,fileName.indexOf("."))+"_temp"+fileName.substring(fileName.indexOf("."))
    }


    /**
     * Returns the event that route sends back. A blank or missing "data" string yields the "na"
     * event and skips storage. Otherwise the string is saved as a runtime variable and in ZKUtil,
     * and a list of shared-preference set requests is built from it.
     */
    private fun saveZkData(event: PGEvent, clci: ComplexLayerCommInterface): PGEvent {

        val eventData = event.payloadInfo
        val jsonObject = JSONObject(eventData)
        val strJsonData = jsonObject.optString("data")
        if (strJsonData.isBlank()) {
            return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
        } else {
            KrakenApplication.updateRuntimeVar("ZK_CONFIG_KEY", strJsonData)
            ZKUtil.setZKData(strJsonData)
            val jObj = JSONObject(strJsonData)

            var nativeRequest : JSONArray = JSONArray()

            // The full config string is always the first request in the array.
            nativeRequest.put(RouterUtility.createSingleSPRequest("com.rummycircle.xml","string","set","configJsonCache",strJsonData))

            // The key is checked in jObj, but the stored value is read through ZKUtil.getZkValue.
            if(jObj.has("carromConfig_v2")) {
                nativeRequest.put(RouterUtility.createSingleSPRequest("sprefLoggedInOnce", "string", "set", "CARROM_CONFIG_CONSTANT", ZKUtil.getZkValue("carromConfig_v2")))
            }

            // Each present vibration array is serialized to JSON text, since every request stores
            // a string. Absent arrays add nothing, so data holding only rC_vibration_pattern gives
            // two requests.
            val vibPatternArray = ZKUtil.getArray(jObj,"my11C_vibration_pattern")
            if(vibPatternArray != null){
                val vibPatternJson = vibPatternArray.toString()

                nativeRequest.put(RouterUtility.createSingleSPRequest("sprefLoggedInOnce", "string", "set", "MY_11C_VIB_PATTERN",vibPatternJson))
            }
            val vibPatternRCArray = ZKUtil.getArray(jObj,"rC_vibration_pattern")
            if(vibPatternRCArray != null){
                val vibPatternJson = vibPatternRCArray.toString()

                nativeRequest.put(RouterUtility.createSingleSPRequest("sprefLoggedInOnce", "string", "set", "RC_VIB_PATTERN",vibPatternJson))
            }



            // The requests are wrapped under requestArray and returned as an spevent/storage
            // event.
            val requestObj : JSONObject = JSONObject()
            requestObj.put("requestArray",nativeRequest)

            // The network config is set here, before the response exists, so it reaches the
            // network layer before route sends the storage event.
            setModuleConfig(clci)

            return PGEvent(EventInfo("spevent" , "storage") , requestObj.toString() , EventInfo() )
        }

    }

    private fun downloadDynamicMod(){
        // Requires KrakenApplication.currentActivity to be set, because the cast to Context does
        // not accept null.
        DynamicFeatureManager.installModule("0",
            KrakenApplication.currentActivity as Context, DFMModuleType.DYNAMIC_RC)
    }

    /**
     * Defaults to the mrc URL as the main URL and the reverie URL as the replicated cookie URL.
     * Poker flavors override both with poker URLs. Each branch sets exactly one ReplicateUrlData
     * entry, then the cookie config and the common headers are sent to the "network" module in
     * that order.
     */
    private fun setModuleConfig(clci: ComplexLayerCommInterface) {

        val configObj = CookieConfig()

        val baseUrl = UrlUtility.mrcUrl
        val reverieUrl = UrlUtility.reverieBaseUrl

        configObj.mainUrl = baseUrl
        configObj.replicatedCookieUrl = reverieUrl

        if (FlavorManager.isAnyPokerFlavor()) {
            // The main URL is the poker base URL with one host replaced, while the replicated
            // cookie URL keeps the unmodified poker base URL.
            val pokerBaseUrl = UrlUtility.pokerBaseurl.replace("alpha-site.example", "gamma-site.example")
            configObj.mainUrl = pokerBaseUrl
            configObj.replicatedCookieUrl = UrlUtility.pokerBaseurl
            val replicatedCookieURLs = arrayOf(".alpha-site.example", ".beta-site.example")
            val dlList =
                listOf(ReplicateUrlData(".gamma-site.example",".alpha-site.example",configObj.mainUrl,replicatedCookieURLs,arrayOf(UrlUtility.reverieBaseUrl,UrlUtility.mrcUrl),))
            configObj.replicateUrlDataList = dlList
        } else {
            // Here mainUrl stays the mrc URL set above, and the single entry uses the reverie base
            // URL.
            val replicatedCookieURLs = arrayOf(".alpha-site.example", ".gamma-site.example")
            val reverieBaseUrl = UrlUtility.reverieBaseUrl
            val dlList =
                listOf(ReplicateUrlData(".beta-site.example",".alpha-site.example",reverieBaseUrl,replicatedCookieURLs,arrayOf(UrlUtility.reverieBaseUrl,UrlUtility.pokerBaseurl),))
            configObj.replicateUrlDataList = dlList
        }

        clci.setConfig("network",
            "setcookieconfig",
            configObj
        )

        // The common headers come from RouterUtility's shared map rather than from this class.
        clci.setConfig("network",
            "setcommonheader",
            RouterUtility.commonHeaderHashMap
        )
    }

    companion object {
        /**
         * Lists the only event name that route acts on.
         */
        val supportedEvents = listOf("INIT_ZK_N_LOAD_SO")
        const val splash_img_url = "https://images.alpha-site.example/product/2022/march/splash-screens/ind-t20/splash-720-1280.jpg"
        const val login_img_url = "https://images.alpha-site.example/product/2022/march/login-bg/720x1280.jpg"
        const val mec_logo_url = "https://images.alpha-site.example/product/2022/sept/mec-logo.png"
        const val TAG = "InitZK_Router"
        const val DL_SOURCE = "dl_source_of_invocation"
    }

}
