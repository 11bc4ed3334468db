/*
 * A singleton bridge between Unity and native modules. Unity calls the static entry points:
 * requestNative and requestNativeSync go to a NativeUnityCommController, and
 * requestNativeConfigSync reads ZKUtil directly. Results come back through onCallbackFromNative,
 * which serializes the PGEvent to JSON. Depending on threadMode, it either queues that JSON in
 * SendDataToUnity or calls the IUnityCallback on the main thread. setUnityCallback must run before
 * anything can be delivered, and setCurrentUnityGameController must run before unityGameController
 * is read.
 */
package com.bralanor.dynamicrc.unitymodule.comm.bridge

import android.annotation.SuppressLint

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.CommonConfig
import com.bralanor.coregame.common.communication.nativecomm.NativeCommunicationInterface
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.dynamicrc.unitymodule.comm.interfaces.IUnityCallback
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.NativeUnityCommController
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.SendDataToUnity
import com.bralanor.dynamicrc.unitymodule.unity.interfaces.BaseUnityGameController
import com.bralanor.pgeventbus.event.PGEvent
import com.unity3d.player.UnityPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.google.gson.Gson

@SuppressLint("StaticFieldLeak", "HardwareIds")
object KrakenUnityBridge : NativeCommunicationInterface.Bridge {

    private const val TAG = "KrakenUnityBridge"
    /**
     * While this is null, onCallbackFromNative only logs and delivers nothing.
     */
    private var iUnityCallback: IUnityCallback? = null

    private val useIUnityCallback = true

    /**
     * This is assigned during object initialization and replaced by reInitializeNativeModule; it
     * is marked volatile so other threads see the replacement.
     */
    @Volatile
    private lateinit var communicationController: NativeCommunicationInterface.Controller

    /**
     * When this is false and the runtime var "iUnity_alive_check_required" is true, responses are
     * dropped. reInitializeNativeModule sets it back to true.
     */
    @Volatile
    var isIUnityCallBackAlive = true

    private lateinit var mBaseUnityGameController: BaseUnityGameController

    /**
     * Because this defaults to true, reInitializeNativeModule rebuilds the controller only after
     * something sets it to false.
     */
    var isModulesReInitialized = true

    /**
     * onCallbackFromNative acts only on "threadpool" or "main"; any other value delivers nothing.
     */
    var threadMode = "main"

    /**
     * Only the local reference is cleared; SendDataToUnity keeps whatever callback
     * setUnityCallback passed it.
     */
    @JvmStatic
    fun removeUnityCallback() {
        Logger.d(TAG, ">>>>>>>>> removeUnityCallback >>>>>>")
        iUnityCallback = null
    }

    /**
     * This IO scope serves only as a launcher; each launch in onCallbackFromNative switches to
     * Dispatchers.Main.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    private val gson = Gson()

    /**
     * The controller is built before the runtime var is read, so threadMode is "main" during its
     * construction; afterwards the var overrides it, with "main" as the default.
     */
    init {
        // Setting Default threadMode to "main"
        threadMode = "main"
        setupNativeController()
        threadMode = RunTimeVarsUtility.getStringRunTimeVar(
            "threadMode", "main"
        )
        Logger.d(TAG, "THREAD MODE :: $threadMode")
    }

    /**
     * This function is needed to communicateToNative
     * @param eventInfo  : Event Info containing eventName and nameSpace
     * @param callbackInfo  : Callback Info containing callbackName and nameSpace
     * @param payload : The message you need to communicateToNative to helper module.
     */
    @Suppress("unused")
    @JvmStatic
    fun requestNative(eventInfo: String, payload: String, callbackInfo: String) {
        Logger.e(
            TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " +
                    "requestNative" +
                    " >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> :: \n " +
                    "EventInfo is :: $eventInfo \n " +
                    "Callback is :: $callbackInfo \n " +
                    ":: payload is :: $payload"
        )
        // The three strings are passed through unparsed; communicationController is always set
        // here because this object's init block runs before any of its functions.
        communicationController.requestNative(eventInfo, payload, callbackInfo)
    }

    /**
     * Communicate With Core in Sync Way ( Applicable For "getZKConfig" call )
     * No other calls should be made using this API.
     */
    @JvmStatic
    fun requestNativeConfigSync(): String {
        Logger.e(
            TAG,
            "requestNativeConfigSync :: >>>>>>>>>>>>>>>>>>>>>>>>>>>> Sync Request from Unity >>>>>>>>>>>>>>>>>>>>>>>> \n"
        )
        // The result is taken straight from ZKUtil.zkConfig, without going through the controller.
        val response = ZKUtil.zkConfig
        Logger.e(
            TAG,
            "requestNativeConfigSync :: <<<<<<<<<<<<<<<<<<<<<<<<<<<< Sync Request Response To Unity <<<<<<<<<<<<<<<<<<<<<<<<<<<<  \n"
        )
        return response
    }

    /**
     * This function is needed to communicateToNative
     * @param eventInfo  : Event Info containing eventName and nameSpace
     * @param callbackInfo  : Callback Info containing callbackName and nameSpace
     * @param payload : The message you need to communicateToNative to helper module.
     * @return the resulting event serialized as JSON
     */
    @JvmStatic
    fun requestNativeSync(eventInfo: String, payload: String, callbackInfo: String): String {
        Logger.e(
            TAG, "requestNativeSync :: " +
                    ">>>>>>>>>>>>>>>>>>>>>>>>>>>> Sync Request from Unity >>>>>>>>>>>>>>>>>>>>>>>> \n" +
                    " EventInfo :: $eventInfo" +
                    " \n CallbackInfo :: $callbackInfo" +
                    " \n Payload :: $payload"
        )
        val resultPgEvent: PGEvent? =
            communicationController.requestNativeSync(eventInfo, payload, callbackInfo)
        // Gson turns a null result into the text "null", so Unity receives that string rather than
        // an empty one.
        val response = gson.toJson(resultPgEvent).toString()
        Logger.e(
            TAG, "requestNativeSync :: <<<<<<<<<<<<<<<<<<<<<<<<<<<< Sync Request Response To Unity <<<<<<<<<<<<<<<<<<<<<<<<<<<<  \n" +
                    " Response is :: $response"
        )
        return response
    }

    private fun sendMessageToUnity(
        interfaceName: String?,
        methodName: String?,
        message: String?
    ) {
        // Exceptions from UnitySendMessage are logged with the target names and then swallowed.
        try {
            UnityPlayer.UnitySendMessage(interfaceName, methodName, message)
        } catch (e: java.lang.Exception) {
            Logger.d(
                TAG, "Exception handling : \n" +
                        "InterfaceName =  $interfaceName" +
                        "  : \nMethodName =  ${methodName}" +
                        " \n : Exception is : ${e.message}"
            )
        }
    }

    @JvmStatic
    fun setUnityCallback(iUnityCallback: IUnityCallback?) {
        Logger.d(TAG, ">>>>>>>>> setUnityCallback >>>>>>> :: $iUnityCallback")
        KrakenUnityBridge.iUnityCallback = iUnityCallback
        // Only a non-null callback is passed to SendDataToUnity; passing null clears just the
        // local reference.
        iUnityCallback?.run {
            SendDataToUnity.setCallback(this)
        }
    }

    private fun setupNativeController() {
        // The controller receives this object as its Bridge, together with the application context
        // and a CommonConfig.
        communicationController = NativeUnityCommController(
            this,
            KrakenApplication.getApplicationContext(),
            CommonConfig("https://www.google.com")
        )
    }

    /**
     * Reading this before setCurrentUnityGameController throws
     * UninitializedPropertyAccessException, because the backing field is lateinit.
     */
    val unityGameController: BaseUnityGameController
        get() = mBaseUnityGameController

    override fun onCallbackFromNative(pgEvent: PGEvent) {
        Logger.e(
            TAG,
            "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< Sending Response" +
                    " To Unity :: \n " +
                    "<<<<<<<< Result PgEvent is :: ${gson.toJson(pgEvent)}"
        )
        // The drop requires both conditions. For example, with isIUnityCallBackAlive false and the
        // var unset (default false), delivery still goes ahead.
        if (!isIUnityCallBackAlive && RunTimeVarsUtility.getBooleanRunTimeVar(
                "iUnity_alive_check_required",
                false
            )
        ) {
            Logger.e(
                TAG,
                "IUnity Callback is null" +
                        " and iUnity Alive check is also marked true on Zk. Retuning from Here"
            )

            CrashlyticsUtility.logException(
                Exception("IUnity Callback is null and iUnity Alive check is also marked true on Zk. So Not sending the message now on...")
            )
            return
        }
        // The local callback is only a gate here; the queued JSON is delivered by SendDataToUnity
        // through the callback it got in setUnityCallback.
        if (threadMode == "threadpool") {
            if (iUnityCallback != null) {
                SendDataToUnity.addToQueue(gson.toJson(pgEvent))
            } else {
                Logger.e(TAG, "No iUnity callback registered")
            }
        } else if (threadMode == "main") {
            // Delivers the event to Unity on the main thread
            iUnityCallback?.let {
                coroutineScope.launch(Dispatchers.Main) {
                    Logger.d(
                        TAG,
                        "Communication in thread :: ${Thread.currentThread().name}"
                    )
                    // The call runs on the main thread, and the payload is the same Gson JSON that
                    // was logged above.
                    it.onExecute(1, 1, gson.toJson(pgEvent))
                }
            } ?: run {
                Logger.e(TAG, "No unity callback registered")
            }

        }
    }

    fun printLog() {
        Logger.e(TAG, "printLog :: ")
    }

    fun unregisterEventBus() {
        communicationController.unregisterEventBus()
    }

    /**
     * The old controller is unregistered from its event bus before a new one replaces it. The flag
     * is set back to true, so a second call does nothing until it is cleared again.
     */
    fun reInitializeNativeModule() {
        if (!isModulesReInitialized) {
            Logger.e(TAG, "reInitializeNativeModule :: Re-Initialize Modules for Unity")
            isModulesReInitialized = true
            unregisterEventBus()
            setupNativeController()
        }
        if (!isIUnityCallBackAlive) {
            Logger.e(TAG, "reInitializeNativeModule :: IUnity Callback is Alive Now...")
            isIUnityCallBackAlive = true
        }
    }

    /**
     * This must be called before unityGameController is read.
     */
    fun setCurrentUnityGameController(baseUnityGameController: BaseUnityGameController) {
        mBaseUnityGameController = baseUnityGameController
    }
}
