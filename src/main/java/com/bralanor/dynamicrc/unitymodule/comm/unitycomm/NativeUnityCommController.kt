/*
 * Connects a Unity-facing client to native modules through a shared event bus. Construction
 * registers the controller on the bus, builds the complex layer, hands it to EDSUtility and
 * creates the native modules. After that, async requests from the client are parsed into PGEvents
 * and either routed through the complex layer or posted on the bus, while sync requests are
 * answered by a switch on the event name. Replies arrive on the bus as UnityCallbackEvent through
 * the subscriber method. They are then reposted, routed again or passed to the bridge.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.CommonConfig
import com.bralanor.coregame.common.communication.nativecomm.ModuleFactory
import com.bralanor.coregame.common.communication.nativecomm.NativeCommunicationInterface
import com.bralanor.coregame.common.communication.routers.runtimedata.RuntimeDataComplexEvent
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.UnityComplexLayer
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.config.NativeConfigComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.deviceinfo.DeviceInfoComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.geolocation.GeoLocationComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.rap.RapComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.model.UnityCallbackEvent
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

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import kotlinx.coroutines.CancellableContinuation

import com.google.gson.reflect.TypeToken

class NativeUnityCommController(
    private val bridgeInterface: NativeCommunicationInterface.Bridge,
    private val mContext: Context,
    private val commonConfig: CommonConfig
) : NativeCommunicationInterface.Controller, PGModuleInterface {

    /**
     * Set only by initNativeModules. Reading it earlier throws, and inside setNetworkConfig that
     * exception is swallowed by its catch.
     */
    private lateinit var networkCommunicationManager: NetworkCommunicationManager

    // Event Bus
    val pgEventBus: PGEventBus = KrakenApplication.getEventBus()
    /**
     * Used both to parse the EventInfo JSON strings from the client and to log whole events.
     */
    private val gson = Gson()

    /**
     * Assigned in the init block, after the controller is registered on the bus, and then handed
     * to EDSUtility.
     */
    val rnBusinessLayer: UnityComplexLayer
    /**
     * Fills a fresh UnityCallbackEvent from the given event, which is the class the subscriber
     * method below listens for.
     */
    override fun convert(pgEvent: PGEvent): PGEvent {
        val unityCallbackEvent = UnityCallbackEvent()
        unityCallbackEvent.clone(pgEvent)
        return unityCallbackEvent
    }

    /**
     * Creates a payment module only when an activity is given; with a null activity only the logs
     * run. The request headers carry the custom user agent, the origin URL and the current
     * geolocation state read at call time.
     */
    fun initLazyModules( userId:String, activity:Activity?){

        Logger.d(TAG, "initLazyModules:: $userId")
        Logger.e(TAG, "initLazyModules :: If current activity is $activity")
        if(null != activity){
            ModuleFactory.createPaymentModule(activity, PaymentConfig(userId,"_RUMMY",hashMapOf("User-Agent" to NativeUtil.getCustomUserAgent(),"origin" to UrlUtility.mrcUrl,"geoLocState" to PreferenceManager.getInstance().currentState.toString()), UrlUtility.mrcUrl, JuspayConfig("YOUR_JUSPAY_MERCHANT_ID","YOUR_JUSPAY_CLIENT_ID","prod"),"prod"), pgEventBus)
        }
    }
    /**
     * The network module must be created first because setNetworkConfig dereferences
     * networkCommunicationManager. Several modules get TYPE and "ANALYTICS_COMPLEX_EVENT" as the
     * callback type names for their replies.
     */
    fun initNativeModules() {
        networkCommunicationManager = ModuleFactory.createNetworkModule(
            mContext,
            UrlUtility.mrcUrl,
            pgEventBus, "retrofit",
            cookieConfigPayload,
            com.bralanor.pgnetwork.utils.CommonConfig(downtimeEventName = "DOWNTIME", callbackType = TYPE)
        )

        val commonHeaderMap = RouterUtility.getCommonHeaderHashMap()

        // If this ran before createNetworkModule, the lateinit access would throw inside
        // setNetworkConfig, the catch would hide it, and the common headers would never be set.
        setNetworkConfig("setcommonheader", commonHeaderMap)
        ModuleFactory.createStorageModule(mContext, pgEventBus)
        ModuleFactory.createLocationModule(
            mContext,
            pgEventBus,
            TYPE,
            "ANALYTICS_COMPLEX_EVENT"
        )
        ModuleFactory.createDownloadModule(
            mContext,
            "worker",
            pgEventBus,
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
        ModuleFactory.createPermissionModule(
            mContext,
            pgEventBus
        )
        ModuleFactory.createWebsocketModule(mContext, pgEventBus)
        Log.e(TAG,"initNativeModules :: Initalizing webview module")
        ModuleFactory.createWebviewModule(mContext,"",pgEventBus)
    }

    /**
     * Posts a GET request addressed to name "api" and type "network". Its callback info is
     * "unity_callback" with this controller's TYPE, so the network reply is addressed back here.
     */
    fun mockNetworkRequest(){
        // EventBus Calls
        val callbackEventInfo = EventInfo("api", "network")
        val senderEventInfo = EventInfo("unity_callback", getType())

        val params = "{\n" +
                "  \"apiType\": \"GET\",\n" +
                "  \"contentType\": \"application/json\",\n" +
                "  \"url\": \"https://reqres.in/api/users\"\n" +
                "}"

        val firebaseEvent = PGEvent(callbackEventInfo, params, senderEventInfo)
        Logger.e(TAG, "sendEventsToNetworkModule ::  Calling EventBus Network Module")
        pgEventBus.postEvent(firebaseEvent)
    }

    /**
     * A getter with no backing field, so each read builds a new CookieConfig from the current
     * UrlUtility values. Because of that it is usable during init even though it is declared after
     * the init block's position.
     */
    private val cookieConfigPayload: CookieConfig
        get() = CookieConfig().apply {
            mainUrl = UrlUtility.mrcUrl
            replicatedCookieUrl = UrlUtility.reverieBaseUrl
            replicateUrlDataList = listOf(
                ReplicateUrlData(
                    ".game-one.example",
                    ".game-two.example",
                    UrlUtility.reverieBaseUrl
                )
            )
        }

    /**
     * EventBus delivers only UnityCallbackEvent instances here, on the main thread, and only while
     * the controller stays registered.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallbackFromCoreModule(unityCallbackEvent: UnityCallbackEvent) {
        Logger.d(TAG, "thread:: " + Thread.currentThread() + " | eventName:: " + unityCallbackEvent.eventData.name)
        onCallbackFromNative(unityCallbackEvent)
    }

    /**
     * Runs the GPS side effect first and then sends the event down exactly one of three paths:
     * repost onboarding events, route events that need the complex layer, or reply to the client
     * through the bridge.
     */
    fun onCallbackFromNative(pgEvent: PGEvent) {
        Logger.e(TAG, "onCallbackFromNative :: Event Received at NativeUnityCommunication Controller :: ${gson.toJson(pgEvent)}")

        // This branch does not return, so a "gpssettings_response" event still goes through the
        // three-way dispatch below.
        if (pgEvent.eventData.name == "gpssettings_response") {
            val intent = Bundle()
            intent.putString("action", "ADDCASH_PERM_ACTIVITY_ACTION_GPS_RESPONSE")
            intent.putString("payload", pgEvent.payloadInfo)
            NativeUtil.launchAddCashPermissionActivity(intent)
        }

        val metaData = pgEvent.eventData.metaData
        // A null metaData skips the onboarding check and falls through to the routing check.
        if (metaData != null && rnBusinessLayer.checkIfOnboardingEvent(metaData)) {
            pgEventBus.postEvent(pgEvent)
        } else if (rnBusinessLayer.checkIfRoutingRequired(pgEvent.eventData.name)) {
            Logger.i(TAG, "onCallbackFromNative :: Routing the Events....")
            rnBusinessLayer.routeComplexAPICalls(pgEvent)
        } else {
            Logger.i(TAG, "onCallbackFromNative :: Replying to Client...")
            bridgeInterface.onCallbackFromNative(pgEvent)
        }
    }

    /**
     * Property initializers above this block run first, so pgEventBus and gson are already set
     * here. rnBusinessLayer must exist before initNativeModules, and the modules created there can
     * only reply to a controller that is already registered.
     */
    init {
        pgEventBus.register(this)
        rnBusinessLayer = UnityComplexLayer(mContext, this)
        EDSUtility.setupCommInterface(rnBusinessLayer)
        initNativeModules()
    }

    /**
     * Names that match no branch return null. Some names are answered by a new router instance per
     * call, and others are delegated to the bus's synchronous post, whose result is returned as
     * is.
     */
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        when (pgEvent.eventData.name) {
            "isConnected" -> return DeviceInfoComplexEventRouter().getIsDeviceConnected(pgEvent)
            "hasGPSTechError" -> return GeoLocationComplexEventRouter().getHasGpsTechError(this, pgEvent)
            "hasGPSPermission" -> return GeoLocationComplexEventRouter().checkLocationPermissionAndSendResponse(pgEvent)
            "isgpsenabled" -> return pgEventBus.postEventSync(pgEvent)
            "IS_PREVIOUS_LOCATION_AVAILABLE" -> return pgEventBus.postEventSync(pgEvent)
            "isDebug" -> return DeviceInfoComplexEventRouter().getIsDebugBuild(pgEvent)
            "IS_MOCK_LOCATION_ENABLED" -> {
                Log.e(TAG, "processSyncRequest :: LOC_IS_MOCK_LOCATION_ENABLED method called from sync function")
                // First posts an async "lastloc" request to the location module, with callback
                // info "na"/"na", so a fresh location fetch is triggered. It then asks the bus
                // synchronously for the mock-location answer.
                val eventData = EventInfo("lastloc", "location")
                val callbackData = EventInfo("na", "na")
                val locationValidity = JSONObject()
                locationValidity.put(
                    "locationValidity",
                    RunTimeVarsUtility.getLongRunTimeVar("INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS", 7200000L)
                )
                pgEventBus.postEvent(PGEvent(eventData, locationValidity.toString(), callbackData))
                return pgEventBus.postEventSync(pgEvent)
            }
            "getGeoLocationInfo" -> return GeoLocationComplexEventRouter().getGeoLocationInfo(pgEvent)
            "IS_VALID_LOCATION" -> {
                Log.e(TAG, "IS_VALID_LOCATION :: 1")
                return pgEventBus.postEventSync(pgEvent)
            }

            "IS_LAT_LONG_STATE_IN_PROGRESS" -> return pgEventBus.postEventSync(pgEvent)

            "GEO_LOCATION_IS_LOCATION_BLOCKED" -> return GeoLocationComplexEventRouter().getIsGeoLocationBlocked(pgEvent)
            "CANGOBACK" -> return pgEventBus.postEventSync(pgEvent)
            "getGameIdentifier" -> return NativeConfigComplexEventRouter().getGameIdentifier(pgEvent)
            "getNativeConfig" -> return NativeConfigComplexEventRouter().getNativeConfigValues(pgEvent)
            "GetLobbySocketURL" -> {
                // Builds {"isSuccess":true,"result":{"lobbySocketUrl":...}} straight from
                // UrlUtility without going through the bus.
                val assetHistoryResponse = JSONObject()
                assetHistoryResponse.put("isSuccess", true)
                val responseObjectWrapper = JSONObject()
                responseObjectWrapper.put("lobbySocketUrl", UrlUtility.lobbySocketUrl)
                assetHistoryResponse.put("result", responseObjectWrapper)
                val eventData = pgEvent.eventData
                val callbackData = pgEvent.callbackData ?: EventInfo("na", "na")
                // The reply swaps the event and callback infos, so it is addressed to the caller's
                // callback and carries the original event as its callback. A missing callback
                // becomes "na"/"na".
                return PGEvent(callbackData, assetHistoryResponse.toString(), eventData)
            }
            "getAddCashNewUrl" -> return NativeConfigComplexEventRouter().getAddCashURL(pgEvent)
            "getNAEData" -> return NativeUtil.getUnityNaeDataInJson(pgEvent)
            "getCheckinData" -> return NativeConfigComplexEventRouter().getCheckLoginData(pgEvent)
            "GetLoginDetailsFrmNative" -> return NativeConfigComplexEventRouter().getLoginDetails(pgEvent)
            "GetSessionID" -> return NativeConfigComplexEventRouter().getSessionId(pgEvent)
            "showNewWithdrawMenu" -> return NativeUtil.showNewWithdrawMenu(pgEvent)
            "isLoggerAvailable" -> return RapComplexEventRouter().getIfLoggerIsAvailable(pgEvent)
            "getDeviceInfo" -> return DeviceInfoComplexEventRouter().getDeviceInfo(pgEvent)
            "SyncRunTimeData" -> return RuntimeDataComplexEvent().getRunTimeData(pgEvent)
        }
        return null
    }

    /**
     * A failure to parse or cast the event info is caught and printed, and the request is dropped
     * with nothing sent back. A callback string that Gson reads as null leaves callbackInfo null.
     */
    override fun requestNative(eventInfoString: String, payload: String, callbackInfoString: String) {
        try {
            val eventInfo = gson.fromJson(eventInfoString, object : TypeToken<EventInfo>() {}.getType()) as EventInfo
            val callbackInfo = gson.fromJson(callbackInfoString, object : TypeToken<EventInfo>() {}.getType()) as EventInfo?
            val pgEvent = PGEvent(eventInfo, payload, callbackInfo)
            // Uses checkIfComplexCall, a different test from the checkIfRoutingRequired test that
            // onCallbackFromNative applies to replies.
            if (rnBusinessLayer.checkIfComplexCall(pgEvent.eventData.name)) {
                rnBusinessLayer.routeComplexAPICalls(pgEvent)
            } else {
                pgEventBus.postEvent(pgEvent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Parses the same way as requestNative but has no try/catch, so malformed JSON or a null event
     * info throws to the caller instead of returning null.
     */
    override fun requestNativeSync(eventInfoString: String, payload: String, callbackInfoString: String): PGEvent? {
        val eventInfo = gson.fromJson(eventInfoString, object : TypeToken<EventInfo>() {}.getType()) as EventInfo
        val callbackInfo = gson.fromJson(callbackInfoString, object : TypeToken<EventInfo>() {}.getType()) as EventInfo?
        val pgEvent = PGEvent(eventInfo, payload, callbackInfo)
        return processSyncRequest(pgEvent)
    }

    /**
     * Unknown event names do nothing. Any exception, including a wrong payload type in the cookie
     * or common-config branches or a manager that is not yet set, is caught and only printed.
     */
    fun setNetworkConfig(eventName: String, payload: Any) {
        try {
            when (eventName) {
                "setcommonheader" -> {
                    Logger.d(TAG, "SET_COMMON_HEADER")
                    // A payload that is not a HashMap is ignored silently. The unchecked cast does
                    // not check that keys and values are Strings.
                    if (payload is HashMap<*, *>) {
                        @Suppress("UNCHECKED_CAST") val commonHeaderHashMap =
                            payload as HashMap<String, String>
                        networkCommunicationManager.setCommonHeader(commonHeaderHashMap)
                        // The analytics handler is given the same map instance as the network
                        // module, so both send identical common headers.
                        PGAnalyticsEventHandler.commonHeaderMap = commonHeaderHashMap
                    }
                }
                "setcookieconfig" -> {
                    Logger.d(TAG, "SET_COOKIE_CONFIG_EVENT")
                    networkCommunicationManager.setCookieConfig(
                        payload as CookieConfig
                    )
                }
                "setcommonconfig" -> {
                    Logger.d(TAG, "SET_COMMON_CONFIG_EVENT")
                    networkCommunicationManager.setCommonConfig(
                        payload as com.bralanor.pgnetwork.utils.CommonConfig
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The same string is passed to the native modules as their callback type and used as the
     * sender type in mockNetworkRequest.
     */
    override fun getType(): String {
        return TYPE
    }

    /**
     * After this the subscriber method stops receiving events, and nothing in this class registers
     * the controller again.
     */
    override fun unregisterEventBus() {
        pgEventBus.unregister(this)
    }

    interface NativeCallback {
        fun onCallbackFromNative(pgEvent: PGEvent)
    }

    /**
     * Resumes a suspended coroutine with the first event delivered. A second call to
     * onCallbackFromNative would resume the continuation again, which CancellableContinuation
     * rejects with IllegalStateException.
     */
    class ContinuationAdapter
    constructor(continuation: CancellableContinuation<in PGEvent>) :
        NativeCallback {
        // The narrowing cast is unchecked but harmless here, since the adapter only ever resumes
        // with a PGEvent.
        @Suppress("UNCHECKED_CAST")
        val continuation = continuation as
                CancellableContinuation<PGEvent>

        override fun onCallbackFromNative(pgEvent: PGEvent) {
            continuation.resume(
                pgEvent
            ) { cause -> return@resume }
        }
    }

    companion object {
        /* Communication Controller */
        val TAG = "UnityComCont"
        /**
         * Identifies this module on the event bus.
         */
        const val TYPE = "unity_native_callback"
        private var isLazyInitialized = false

    }
}
