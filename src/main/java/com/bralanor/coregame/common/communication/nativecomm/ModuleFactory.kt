/*
 * Keeps one shared instance of each native communication module and hands it out, creating it on
 * first request. Most create methods use double-checked locking: an unlocked read of a @Volatile
 * field, then a second check inside synchronized(this) on this object, so concurrent first calls
 * build only one instance. Once an instance exists, arguments passed on later calls are ignored.
 * The payment and webview methods instead unregister and drop any earlier instance on each call,
 * then build a new one.
 */
package com.bralanor.coregame.common.communication.nativecomm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgcontact.communication.ContactCommunicationController
import com.bralanor.pgdownloader.communication.DownloaderCommunicationController
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pggoogleapi.communication.GoogleApiCommunicationManager
import com.bralanor.pglocation.communication.LocationCommunicationManager
import com.bralanor.pgnetwork.communication.NetworkCommunicationManager
import com.bralanor.pgnetwork.utils.CommonConfig
import com.bralanor.pgnetwork.utils.CookieConfig
import com.bralanor.pgnetwork.utils.NetworkCommonData
import com.bralanor.pgpayment.comm.external.PGPaymentCommunicationManager
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpermission.communication.PGPermissionHandler
import com.bralanor.pgstorage.communication.StorageCommunicationManager
import com.bralanor.pgwebsocket.communication.PGWebSocketEventHandler
import com.bralanor.pgwebview.communication.WebviewRequestEventHandler

import com.google.gson.Gson

/**
 * Silences the lint warning about static fields holding objects built from a Context or Activity,
 * which these cached instances are.
 */
@SuppressLint("StaticFieldLeak")
object ModuleFactory {

    const val TAG = "ModuleFactory"

    @Volatile
    private var networkCommunicationManager: NetworkCommunicationManager? = null

    @Volatile
    private var contactCommunicationController: ContactCommunicationController? = null

    @Volatile
    private var googleApiCommunicationManager: GoogleApiCommunicationManager? = null

    @Volatile
    private var downloadCommunicationController: DownloaderCommunicationController? = null

    @Volatile
    private var storageCommunicationManager: StorageCommunicationManager? = null

    @Volatile
    private var locationCommunicationManager: LocationCommunicationManager? = null

    @Volatile
    private var pgWebSocketEventHandler: PGWebSocketEventHandler? = null

    @Volatile
    private var pgPermissionHandler: PGPermissionHandler? = null

    @Volatile
    private var pgPaymentCommunicationManager: PGPaymentCommunicationManager? = null

    @Volatile
    private var webviewRequestEventHandler: WebviewRequestEventHandler? = null

    /**
     * Captured once, when this object is first accessed; later changes to
     * KrakenApplication.isLogsEnabled are not seen by createNetworkModule.
     */
    private val isLogsEnabled = KrakenApplication.isLogsEnabled
    
    /**
     * mContext and pgEventBus matter only on the first call that builds the manager; a later call
     * with a different bus still gets the first instance.
     */
    fun createStorageModule(mContext: Context, pgEventBus : PGEventBus): StorageCommunicationManager {
        Logger.d(TAG, "createStorageModule:: $mContext")
        // First check skips the lock once the instance exists; the second check inside the lock
        // stops two threads that both saw null from each building one.
        return storageCommunicationManager ?: synchronized(this) {
            storageCommunicationManager ?: StorageCommunicationManager(mContext,pgEventBus).also {
                    storageCommunicationManager = it
                }
        }
    }

    /**
     * The callback event type and name are fixed by whichever call builds the manager first.
     */
    fun createLocationModule(mContext: Context, pgEventBus : PGEventBus, callbackEventType: String, callbackEventName: String): LocationCommunicationManager{
        Logger.d(TAG, "createLocationModule:: $mContext")
        return locationCommunicationManager ?: synchronized(this) {
            locationCommunicationManager ?: LocationCommunicationManager(mContext,pgEventBus, directEventCallbackType = callbackEventType,directEventCallbackName = callbackEventName)
                .also {
                    locationCommunicationManager = it
                }
        }
    }

    /**
     * The two config assignments below run on every call, before the cache check, so the shared
     * configs change even when an existing manager is returned. controllerType defaults to
     * "retrofit".
     */
    fun createNetworkModule(mContext: Context, url: String, pgEventBus : PGEventBus, controllerType:String="retrofit",cookieConfig: CookieConfig, commonConfig: CommonConfig): NetworkCommunicationManager {
        cookieConfig.excludeEndPoints = NativeUtil.excludeList
        NetworkCommonData.commonConfig = commonConfig
        // Serializes cookieConfig with Gson on each call just for this log line.
        Logger.d(TAG, "createNetworkModule:: $url and config = ${Gson().toJson(cookieConfig)}")
        return networkCommunicationManager ?: synchronized(this) {
            // Local copy of the object-level flag, passed to the manager as isDebug.
            val isLogsEnabled = isLogsEnabled
            networkCommunicationManager ?: NetworkCommunicationManager(mContext,url,controllerName = controllerType, pgEventBus = pgEventBus,commonConfig = commonConfig,cookieConfig = cookieConfig,isDebug = isLogsEnabled)
                .also {
                    networkCommunicationManager = it
                }
        }
    }

    /**
     * controllerType and the callback event type and name apply only when the controller is first
     * built.
     */
    fun createDownloadModule(mContext: Context,controllerType: String, pgEventBus : PGEventBus, callbackEventType: String, callbackEventName: String): DownloaderCommunicationController {
        Logger.d(TAG, "createDownloadModule:: $mContext")
        return downloadCommunicationController ?: synchronized(this) {
            downloadCommunicationController ?: DownloaderCommunicationController(mContext,controllerType,pgEventBus,callbackEventType,callbackEventName)
                .also {
                    downloadCommunicationController = it
                }
        }
    }

    /**
     * Same lazy single-instance pattern; later mContext and pgEventBus arguments are ignored.
     */
    fun createWebsocketModule(mContext: Context, pgEventBus: PGEventBus): PGWebSocketEventHandler{
        Logger.d(TAG, "createWebsocketModule:: $mContext")
        return pgWebSocketEventHandler ?: synchronized(this) {
            pgWebSocketEventHandler ?: PGWebSocketEventHandler(mContext,pgEventBus)
                .also {
                    pgWebSocketEventHandler = it
                }
        }
    }

    /**
     * Unlike most create methods, any existing manager is unregistered and cleared first, so each
     * call builds a manager bound to the given Activity and paymentConfig.
     */
    fun createPaymentModule(it: Activity, paymentConfig: PaymentConfig, pgEventBus: PGEventBus): PGPaymentCommunicationManager {
        Logger.d(TAG, "createPaymentModule:: " + it + ", paymentConfig:: " + paymentConfig)
        if (pgPaymentCommunicationManager !== null){
            pgPaymentCommunicationManager?.unregisterModule()
            pgPaymentCommunicationManager = null
        }
        // The field was just cleared, so this normally enters the lock; the inner check returns an
        // instance another thread may have stored in the meantime.
        return pgPaymentCommunicationManager?:synchronized(this){
            pgPaymentCommunicationManager?: PGPaymentCommunicationManager(it, paymentConfig = paymentConfig, pgEventBus = pgEventBus)
                .also {
                    pgPaymentCommunicationManager = it
                }
        }
    }

    /**
     * The callback event type and name are fixed by the first call, as in createLocationModule.
     */
    fun createGoogleApiModule(mContext: Context, pgEventBus : PGEventBus, callbackEventType: String, callbackEventName: String): GoogleApiCommunicationManager{
        Logger.d(TAG, "createGoogleApiModule:: $mContext")
        return googleApiCommunicationManager ?: synchronized(this) {
            googleApiCommunicationManager ?: GoogleApiCommunicationManager(mContext,pgEventBus, directEventCallbackType = callbackEventType,directEventCallbackName = callbackEventName)
                .also {
                    googleApiCommunicationManager = it
                }
        }
    }

    /**
     * Same lazy pattern as the storage module.
     */
    fun createPermissionModule(mContext: Context, pgEventBus: PGEventBus): PGPermissionHandler{
        Logger.d(TAG, "createPermissionModule:: $mContext")
        return pgPermissionHandler ?: synchronized(this) {
            pgPermissionHandler ?: PGPermissionHandler(mContext,pgEventBus)
                .also {
                    pgPermissionHandler = it
                }
        }
    }

    /**
     * Same lazy pattern; the controller keeps the context and bus from its first creation.
     */
    fun createContactModule(mContext: Context, pgEventBus : PGEventBus): ContactCommunicationController {
        Logger.d(TAG, "createContactModule:: $mContext")
        return contactCommunicationController ?: synchronized(this) {
            contactCommunicationController ?: ContactCommunicationController(mContext,pgEventBus)
                .also {
                    contactCommunicationController = it
                }
        }
    }

    /**
     * Returns null when there is no current activity and nothing threw. The handler is built from
     * KrakenApplication's current activity, and mContext is used only when building with the
     * activity throws.
     */
    fun createWebviewModule(mContext: Context, metadata: String, pgEventBus: PGEventBus): WebviewRequestEventHandler? {
        try {
            // The old handler is unregistered and dropped on each call, so a new one is built
            // every time.
            if (webviewRequestEventHandler !== null){
                webviewRequestEventHandler?.unregisterModule()
                webviewRequestEventHandler = null
            }
        Logger.d(TAG, "createWebviewModule:: $mContext" + ", metadata:: $metadata")
            return webviewRequestEventHandler ?: synchronized(this) {
                try {
                    // Checked again under the lock in case another thread stored a handler after
                    // the reset above.
                    if (webviewRequestEventHandler == null) {
                        val activity = KrakenApplication.getCurrentActivity()
                        if (activity != null) {
                            WebviewRequestEventHandler(activity, pgEventBus).also {
                                webviewRequestEventHandler = it
                            }
                        } else {
                            // The field stays null, so the next call tries again to find a current
                            // activity.
                            null
                        }
                    } else {
                        webviewRequestEventHandler
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "createWebviewModule:: In catch block")
                    e.printStackTrace()
                    // Fall back to the given context when the current activity can't be used
                    if (webviewRequestEventHandler == null)
                        // This thread already holds this monitor, and JVM monitors are reentrant,
                        // so the nested lock does not block.
                        synchronized(this) {
                            if (webviewRequestEventHandler == null) {
                                webviewRequestEventHandler =
                                    WebviewRequestEventHandler(mContext, pgEventBus)
                            }
                        }
                    // If building with mContext throws as well, that exception reaches the outer
                    // catch below.
                    webviewRequestEventHandler
                }
            }
        }catch (e: Exception){
            // Reached when unregisterModule, logging or the inner fallback throws. It tries once
            // more with mContext; if that throws too, the exception goes to the caller.
            Logger.e(TAG, "createWebviewModule:: In catch block")
            e.printStackTrace()
            // No reset happens here, so a handler stored before the failure is returned unchanged.
            return webviewRequestEventHandler ?: synchronized(this) {
                webviewRequestEventHandler ?: WebviewRequestEventHandler(mContext,pgEventBus)
                    .also {
                        webviewRequestEventHandler = it
                    }
            }
        }
    }
}
