/*
 * Drives an Android activity that hosts Unity, whose lifecycle callbacks are forwarded to the
 * onUnityActivity methods here. Subclasses must supply the launch intent, toast display and the
 * started, stopped, paused and result hooks. The open methods give default work for create,
 * resume, new intent and destroy, which overrides can extend by calling super. Resume and new
 * intent both re-initialise the native module on KrakenUnityBridge, while destroy tears down the
 * lobby socket, deep link data and event bus registration. The lobby-loaded flag is the only state
 * held here: its setter sets it and destroy clears it.
 */
package com.bralanor.dynamicrc.unitymodule.unity.interfaces

import android.content.Intent
import android.os.Bundle
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.dynamicasset.DynamicAssetUtility
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.util.sockets.lobbysocket.LobbySocketUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.google.gson.Gson
import org.json.JSONObject

abstract class BaseUnityGameController {

    private val TAG = "BaseUnityGameController"

    /**
     * Anyone can read this, but only code inside this class can write it, through
     * setLobbyLoadedByUnity or the reset in onUnityActivityDestroyed.
     */
    var isLobbyLoadedByUnity: Boolean = false
        private set

    abstract fun getActivityIntent(): Intent?

    abstract fun showToastMessage(message: String)

    abstract fun onUnityActivityStarted()

    abstract fun onUnityActivityStopped()

    abstract fun onUnityActivityPaused()

    abstract fun onUnityActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * The open hooks below do nothing by default, so a subclass overrides only the ones it needs.
     */
    open fun startLoading() {}

    open fun invokeGooglePlayAppUpdateJourney(initiationPoint: String) {}

    open fun stopLoading() {}

    open fun startUnloadingUnityForLogout() {}

    open fun switchToReverie(gameType: String, switchRunnable: Runnable){}

    open fun onUnityActivityCreated(savedInstanceState: Bundle?, intent: Intent) {
        CrashlyticsUtility.logError("UnityActivity :: onCreate")
        KrakenUnityBridge.printLog()
        // Missing assets are only recorded as a non-fatal exception, and creation goes on
        // regardless.
        if (!DynamicAssetUtility.isDynamicAssetAndSODownloaded()) {
            CrashlyticsUtility.logException(java.lang.Exception("Unity launched with missing assets"))
        }
    }

    open fun onUnityActivityDestroyed() {
        CrashlyticsUtility.logError("UnityActivity :: onDestroy")
        isLobbyLoadedByUnity = false
        CrashlyticsUtility.logError("1::UnityActivity::Destroying UnityActivity")
        // The runtime var is cleared first, then the lobby socket, deep link data and event bus
        // registration are dropped in turn.
        KrakenApplication.updateRuntimeVar("isUnityActivityActiveMain", false)
        LobbySocketUtility.disconnectSocket()
        DeepLinkRepository.clearDeepLinkData()
        KrakenUnityBridge.unregisterEventBus()
        KrakenUnityBridge.isIUnityCallBackAlive = false
    }

    open fun onUnityActivityNewIntent(intent: Intent) {
        Logger.e(TAG, "onNewIntent :: Current Game Identifier is :: " + NativeUtil.getCurrentGameIdentifier())
        KrakenApplication.updateRuntimeVar("channelId", 3)
        KrakenUnityBridge.reInitializeNativeModule()
    }

    open fun onUnityActivityResumed() {
        CrashlyticsUtility.logError("UnityActivity :: onResume")
        KrakenApplication.updateRuntimeVar("channelId", 3)

        //for getting location from user after he comes from Setting page
        if (RunTimeVarsUtility.getBooleanRunTimeVar("IS_COMING_BACK_FROM_SETTING_PAGE", false)) {
            Logger.e(TAG, "onResume :: User is coming back from the Setting page after giving the permission...")
            KrakenApplication.updateRuntimeVar("IS_COMING_BACK_FROM_SETTING_PAGE", false)

            val getLastLocationEventModel = Gson().toJson(EventInfo("lastloc", "location"))
            val onGetLocationEventModel = Gson().toJson(EventInfo("LOCATION_AUTO_FETCHED", "unity_native_callback"))

            val jsonLobby = JSONObject()
            val sharedLocationValidity = 7200000L
            // Falls back to 7200000 when the runtime var is unset, and the result is sent as
            // locationValidity in the request payload.
            val locationValidity = RunTimeVarsUtility.getLongRunTimeVar("INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS", sharedLocationValidity)

            jsonLobby.put("locationValidity", locationValidity)

            KrakenUnityBridge.requestNative(getLastLocationEventModel, jsonLobby.toString(), onGetLocationEventModel)
        }

        // Runs on every resume, whether or not the location branch was taken.
        KrakenUnityBridge.reInitializeNativeModule()
        NativeUtil.trackUnityLoadPerformance("unity_load_ended")
    }

    fun setLobbyLoadedByUnity(lobbyLoadedByUnity: Boolean) {
        isLobbyLoadedByUnity = lobbyLoadedByUnity
    }
}
