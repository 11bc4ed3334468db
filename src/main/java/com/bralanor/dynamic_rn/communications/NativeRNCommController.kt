/*
 * Bridges a React Native layer and native feature modules over a shared event bus. Requests from
 * JavaScript arrive as JSON strings in requestNative and become PGEvent objects. Those events are
 * either posted to the bus or handed to RNComplexLayer. Replies come back through the @Subscribe
 * handler into onCallbackFromNative, which returns them to the bridge or reroutes them through the
 * complex layer. One instance is kept in the companion object, and its constructor registers it on
 * the bus and builds the native modules a single time.
 */
package com.bralanor.dynamic_rn.communications

import android.content.Context

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.CommonConfig
import com.bralanor.coregame.common.communication.nativecomm.ModuleFactory
import com.bralanor.coregame.common.communication.nativecomm.NativeCommunicationInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamic_rn.communications.complex.RNComplexLayer
import com.bralanor.dynamic_rn.rncore.comm.event.RNCallbackEvent
import com.bralanor.pganalytics.communication.PGAnalyticsEventHandler
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgnetwork.communication.NetworkCommunicationManager
import com.bralanor.pgnetwork.utils.CookieConfig
import com.bralanor.pgnetwork.utils.ReplicateUrlData
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpayment.sdk.juspay.JuspayConfig

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.greenrobot.eventbus.Subscribe

/**
 * Implements the bus module contract, so the bus can ask it for its type tag and have it convert
 * events.
 */
class NativeRNCommController(
    private var bridgeInterface: NativeCommunicationInterface.Bridge,
    private var mContext: Context,
    private var commonConfig: CommonConfig
) : NativeCommunicationInterface.Controller, PGModuleInterface  {

    val pgEventBus: PGEventBus = KrakenApplication.getEventBus()
    /**
     * Property initializers run in declaration order before init, so pgEventBus exists here; the
     * complex layer receives this controller before construction has finished.
     */
    val rnBusinessLayer: RNComplexLayer = RNComplexLayer(mContext, this)
    /**
     * Assigned only inside initNativeModules, which runs from init, so setNetworkConfig can use it
     * on any constructed instance.
     */
    private lateinit var networkCommunicationManager : NetworkCommunicationManager;

    companion object {
        val TYPE = "rn_native_callback"

        private var INSTANCE: NativeRNCommController? = null
        val TAG: String = NativeRNCommController::class.java.simpleName
        private var isLazyInitialized: Boolean = false
        /**
         * The first call builds the instance and its modules; later calls only swap in the new
         * bridge, config and context through setData, so the modules built earlier keep the
         * context and config they were created with.
         */
        fun getInstance(bridgeInterface: NativeCommunicationInterface.Bridge, mContext: Context, commonConfig: CommonConfig): NativeRNCommController {
            if (INSTANCE == null) {
                INSTANCE = NativeRNCommController(bridgeInterface, mContext, commonConfig)
            } else {
                INSTANCE?.setData(bridgeInterface, commonConfig, mContext)
            }
            return INSTANCE!!
        }
    }

    // Cookies of the main domain are replicated to the sibling domains.
    private fun getNetworkCookiePayload(): CookieConfig {
        // The main URL's cookies are copied to the sibling base URLs listed in ReplicateUrlData.
        val cookieConfig = CookieConfig();
        with(cookieConfig) {
            mainUrl = UrlUtility.mrcUrl
            replicatedCookieUrl = UrlUtility.reverieBaseUrl
            // In this branch the main URL is the poker base URL with its domain swapped, and
            // cookies are copied to the reverie and mrc URLs; the else branch uses the reverie URL
            // as the source.
            if ("poker_primary".contains("poker", false)) {
                mainUrl = UrlUtility.pokerBaseurl
                    .replace("brand-one.example", "brand-three.example")
                replicatedCookieUrl = UrlUtility.pokerBaseurl
                replicateUrlDataList = listOf(
                    ReplicateUrlData(".brand-three.example",".brand-one.example",
                        mainUrl, listOf(".brand-one.example",".brand-two.example").toTypedArray(),
                        listOf(UrlUtility.reverieBaseUrl, UrlUtility.mrcUrl).toTypedArray()
                    )
                )
            } else {
                replicateUrlDataList = listOf(
                    ReplicateUrlData(".brand-two.example",".brand-one.example",
                    UrlUtility.reverieBaseUrl, listOf(".brand-one.example",".brand-three.example").toTypedArray(),
                    listOf(UrlUtility.reverieBaseUrl, UrlUtility.pokerBaseurl).toTypedArray()
                    )
                )
            }
        }
        return cookieConfig
    }

    /**
     * Registering before the modules are created lets this controller's subscribers receive their
     * events once the modules start posting.
     */
    init {
        pgEventBus.register(this)
        initNativeModules()
    }

    private fun initNativeModules() {
        // The network module keeps the reference for later header, config and cookie updates; its
        // response interceptor tags the DOWNTIME event with this controller's type.
        networkCommunicationManager =
            ModuleFactory.createNetworkModule(
                mContext,
                UrlUtility.mrcUrl,
                pgEventBus,
                "retrofit",
                getNetworkCookiePayload(),
                com.bralanor.pgnetwork.utils.CommonConfig(
                    responseInterceptorEvent = "DOWNTIME",
                    responseInterceptorEventType = getType()
                )
            )
        ModuleFactory.createStorageModule(mContext, pgEventBus)
        ModuleFactory.createLocationModule(
            mContext,
            pgEventBus,
            TYPE,
            "ANALYTICS_COMPLEX_EVENT"
        )
        ModuleFactory.createDownloadModule(
            mContext, "worker", pgEventBus,
            TYPE,
            "ANALYTICS_COMPLEX_EVENT"
        )
        ModuleFactory.createGoogleApiModule(
            mContext,
            pgEventBus,
            TYPE,
            "ANALYTICS_COMPLEX_EVENT"
        )

        ModuleFactory.createContactModule(mContext, pgEventBus)
        ModuleFactory.createPermissionModule(mContext, pgEventBus)
        ModuleFactory.createWebviewModule(mContext, "", pgEventBus)
    }

    /**
     * Updates only the stored references; no module is rebuilt or re-registered.
     */
    private fun setData(bridgeInterface: NativeCommunicationInterface.Bridge,
                        commonConfig: CommonConfig, mContext: Context) {
        this.bridgeInterface = bridgeInterface
        this.commonConfig = commonConfig
        this.mContext = mContext
    }

    /**
     * Wraps any bus event as an RNCallbackEvent by copying its contents through clone.
     */
    override fun convert(pgEvent: PGEvent): PGEvent? {
        return RNCallbackEvent().also { it.clone(pgEvent) }
    }

    override fun getType(): String {
        return TYPE
    }
    /**
     * Builds the payment module only when a current activity exists; otherwise the call does
     * nothing. Each runtime flag read below picks the poker or non-poker variant of the suffix,
     * base URL and Juspay config.
     */
    fun initLazyModules(userId: String) {
        Logger.d(TAG, "initLazyModules:: $userId");
        KrakenApplication.getCurrentActivity()?.let {
            val paymentConfig = PaymentConfig(
                userId,
                if (RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION")) "_POKER" else "_FT",
                hashMapOf(
                    Pair("User-Agent", NativeUtil.getCustomUserAgent()),
                    Pair("origin", UrlUtility.mrcUrl),
                    Pair("geoLocState", PreferenceManager.getInstance().currentState.toString())
                ),
                if (RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION"))
                    UrlUtility.pokerBaseurl else UrlUtility.reverieBaseUrl,
                if (RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION"))
                    JuspayConfig("MERCHANT_ID_A",
                        "CLIENT_ID_A", "prod")
                else JuspayConfig("MERCHANT_ID_B",
                    "CLIENT_ID_B", "prod"),
                "prod"
            )
            // The payment module is built with the activity rather than the stored application
            // context.
            ModuleFactory.createPaymentModule(it, paymentConfig, pgEventBus)
        }
    }

    /**
     * Subscriber entry for RNCallbackEvent objects posted on the bus.
     */
    @Subscribe
    fun onCallbackFromCoreModule(rnCallbackEvent: RNCallbackEvent) {
        onCallbackFromNative(rnCallbackEvent)
        Logger.e(TAG, rnCallbackEvent.toString())
    }

    @Synchronized
    fun onCallbackFromNative(pgEvent: PGEvent) {
        Logger.e(TAG, "onCallbackFromNative :: RNController Response :: ${Gson().toJson(pgEvent)}");
        // Events whose name needs routing go through the complex layer instead of straight back to
        // JavaScript.
        if (!rnBusinessLayer.checkIfRoutingRequired(pgEvent.eventData.name))
            bridgeInterface.onCallbackFromNative(pgEvent)
        else
            rnBusinessLayer.routeComplexAPICalls(pgEvent)
    }

    /**
     * Synchronized on the instance, as is onCallbackFromNative, so a request and a callback never
     * run through the controller at the same time.
     */
    @Synchronized
    override fun requestNative(eventInfoString: String, payload: String,
                               callbackInfoString: String) {
        try {
            val eventInfo : EventInfo = Gson().fromJson(eventInfoString, object: TypeToken<EventInfo>() {}.type)

            // The callback info is typed as nullable, so a missing or empty callback string still
            // lets the event be built.
            val callbackInfo : EventInfo? = Gson().fromJson(callbackInfoString, object: TypeToken<EventInfo>() {}.type)
            val pgEvent = PGEvent(eventInfo, payload, callbackInfo)

            // Complex call names bypass the bus and are handled by the complex layer, which may
            // issue several native calls.
            if (!rnBusinessLayer.checkIfComplexCall(pgEvent.eventData.name))
                pgEventBus.postEvent(pgEvent)
            else
                rnBusinessLayer.routeComplexAPICalls(pgEvent)
            Logger.e(TAG, "sendEventsToNativeModule  ::  ${Gson().toJson(pgEvent)}");
        } catch (ex: Exception) {
            // Malformed JSON or failures while dispatching are logged and swallowed, so the caller
            // gets no error.
            Logger.e(TAG, "requestNative :: Caught Exception ::  ${ex.message}");
        }
    }

    /**
     * Unknown event names fall through the when and change nothing.
     */
    fun setNetworkConfig(eventName: String, payload: Any) {
        try {
            when (eventName) {
                "setcommonheader" -> {
                    Logger.d(TAG,"SET_COMMON_HEADER")
                    // The safe cast checks only that the payload is a HashMap, because generic
                    // types are erased at runtime; a payload of another type is skipped silently.
                    @Suppress("UNCHECKED_CAST") val commonHeader = payload as? HashMap<String, String>
                    commonHeader?.let {
                        networkCommunicationManager.setCommonHeader(it)
                        // The same header map is shared with the analytics handler, so analytics
                        // requests carry the same headers as network calls.
                        PGAnalyticsEventHandler.commonHeaderMap = it
                    }

                }
                "setcommonconfig" ->
                {
                    Logger.d(TAG,"SET_COMMON_CONFIG_EVENT")
                    // A hard cast here means a wrong payload type throws, and the catch below
                    // prints the stack trace.
                    networkCommunicationManager.setCommonConfig(payload as com.bralanor.pgnetwork.utils.CommonConfig)
                }

                "setcookieconfig" -> {
                    Logger.d(TAG,"SET_COOKIE_CONFIG_EVENT")
                    networkCommunicationManager.setCookieConfig(payload as CookieConfig)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Clears every module registered on the shared bus, not only the ones this controller created.
     */
    fun unregisterAllModules() {
        Logger.d(TAG, "unregisterAllModules")
        pgEventBus.unregisterAllModules()
    }

    override fun unregisterEventBus(){
        Logger.d(TAG,"unregisterEventBus")
    }

    /**
     * Synchronous requests are not served by this controller and always yield null.
     */
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        return null
    }

    /**
     * The synchronous bridge entry point likewise always returns null without parsing its
     * arguments.
     */
    override fun requestNativeSync(
        eventInfoString: String,
        payload: String,
        callbackInfoString: String
    ): PGEvent? {
        return null
    }

}
