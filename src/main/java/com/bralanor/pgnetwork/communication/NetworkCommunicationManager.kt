/*
 * Connects an event bus to a network layer. Subscribed handlers receive API and cookie events, tag
 * each one with a random request id kept in a shared map, and pass the work to a NetworkManager,
 * which answers through the CommunicationInterface callbacks. A callback looks up the id, removes
 * it, serializes a NetworkResponsePayload with Gson and posts a response event built from the
 * original event's eventData and callbackData. Config setters write to the static
 * NetworkCommonData, so a change affects every instance.
 */
package com.bralanor.pgnetwork.communication

import android.content.Context

import org.greenrobot.eventbus.Subscribe

import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgnetwork.NetworkManager
import com.bralanor.pgnetwork.communication.events.ApiCallEvent
import com.bralanor.pgnetwork.communication.events.ApiCallPayload
import com.bralanor.pgnetwork.communication.events.NetworkResponsePayload
import com.bralanor.pgnetwork.communication.events.ParseCookieEvent
import com.bralanor.pgnetwork.communication.events.RemoveCookieEvent
import com.bralanor.pgnetwork.communication.events.ReplicateCookieEvent
import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import com.bralanor.pgnetwork.model.ApiStatus
import com.bralanor.pgnetwork.utils.CommonConfig
import com.bralanor.pgnetwork.utils.CookieConfig
import com.bralanor.pgnetwork.utils.DebugLog
import com.bralanor.pgnetwork.utils.NetworkCommonData

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import com.google.gson.Gson

/**
 * The instance registers itself with pgEventBus during construction. By default it also becomes
 * its own NetworkManager's callback target.
 */
class NetworkCommunicationManager(
    ctx: Context,
    url: String,
    commonHeader: HashMap<String, String> = hashMapOf(),
    controllerName: String = "retrofit",
    private val pgEventBus: PGEventBus,
    private val spNameMap: HashMap<String, String>? = hashMapOf(
        "cookie_list" to "com.rummycircle.network.cookies",
        "rememberMe" to "sprefLoggedInOnce"
    ),
    private val commonConfig: CommonConfig = CommonConfig(),
    private val cookieConfig: CookieConfig = CookieConfig(),
    private val isDebug: Boolean = true
) : PGModuleInterface,
    CommunicationInterface {

    /**
     * Delegation runs the primary init first, which already builds a NetworkManager reporting to
     * this instance. The body then replaces it with one reporting to communicationInterface, so
     * results go there instead. spNameMap here is always the primary constructor's default.
     */
    constructor(
        ctx: Context,
        url: String,
        commonHeader: HashMap<String, String> = hashMapOf(),
        controllerName: String = "retrofit",
        pgEventBus: PGEventBus,
        communicationInterface: CommunicationInterface
    ) : this(ctx, url, commonHeader, controllerName, pgEventBus) {
        pgNetworkManager = NetworkManager(
            ctx,
            url,
            commonHeader,
            controllerName,
            communicationInterface,
            spNameMap
        )
    }

    lateinit var pgNetworkManager: NetworkManager

    private val TAG = "NetworkComManager"

    /**
     * Fallback headers for onApiCallEvent, used only when a payload has no headerMap. They are
     * kept apart from the constructor's commonHeader, which goes only to NetworkManager. The map
     * starts empty until setCommonHeader is called.
     */
    private var commonHeaderMap = HashMap<String, String>()

    /**
     * The shared configs are written before NetworkManager is constructed, so they are in place
     * when it is built.
     */
    init {
        DebugLog.debug(TAG, "init")
        isDebugEnabled = isDebug
        pgEventBus.register(this)

        NetworkCommonData.commonConfig = commonConfig
        NetworkCommonData.cookieConfig = cookieConfig

        pgNetworkManager = NetworkManager(
            ctx,
            url,
            commonHeader,
            controllerName,
            this,
            spNameMap
        )
    }

    companion object {
        /**
         * Companion-level and therefore global: each new instance overwrites it with its own
         * isDebug.
         */
        var isDebugEnabled: Boolean = true
        /**
         * Shared by every instance. It maps each generated request id to its originating event, so
         * a response can reuse that event's eventData and callbackData. Entries are removed once
         * their response is posted.
         */
        private val eventMap = ConcurrentHashMap<String, PGEvent>()
        /**
         * SupervisorJob keeps one failed response collection from cancelling the others. The
         * handler only logs errors that escape a launched coroutine.
         */
        val coScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e ->
            DebugLog.error("NetworkComManager", "coScope: $e")
        })
    }

    override fun getType(): String = "network"

    override fun convert(pgEvent: PGEvent): PGEvent? {
        return when(pgEvent.eventData.name) {
            "api" -> ApiCallEvent.parse(pgEvent)
            "parsecookie" -> ParseCookieEvent.parse(pgEvent)
            "removecookie" -> RemoveCookieEvent.parse(pgEvent)
            "replicatecookie" -> ReplicateCookieEvent.parse(pgEvent)
            else -> null
        }
    }

    /**
     * Random UUIDs keep ids distinct across instances that share the static eventMap.
     */
    private fun generateRequestID(): String = UUID.randomUUID().toString()

    @Subscribe
    fun onApiCallEvent(event: ApiCallEvent) {
        val requestId = generateRequestID()
        // The event is stored before the network call, so a callback fired during apiCall can
        // already find its id.
        eventMap[requestId] = event
        DebugLog.debug(TAG, "onApiCallEvent:: reqId = $requestId and eventMapSize = ${eventMap.size}")

        try {
            val apiCallPayload: ApiCallPayload = event.apiCallPayload
            // A non-null payload headerMap replaces commonHeaderMap entirely; the two are not
            // merged.
            pgNetworkManager.apiCall(
                apiCallPayload.apiType,
                apiCallPayload.url,
                apiCallPayload.contentType,
                apiCallPayload.headerMap ?: commonHeaderMap,
                apiCallPayload.data,
                requestId
            )
        } catch (e: Exception) {
            DebugLog.error(TAG, "onApiCallEvent: $e")
            e.printStackTrace()
            // The error path removes the map entry and posts a failure response. For example, a
            // thrown exception yields errorMsg = e.toString() and result "null".
            sendResponseEvent(null, null, e.toString(), requestId, false)
        }
    }

    @Subscribe
    fun onParseCookieEvent(event: ParseCookieEvent) {
        DebugLog.debug(TAG, "onParseCookieEvent")
        val requestId = generateRequestID()
        eventMap[requestId] = event
        try {
            pgNetworkManager.parseCookie(event.parseCookiePayload, requestId)
        } catch (e: Exception) {
            DebugLog.error(TAG, "onParseCookieEvent: $e")
            e.printStackTrace()
            sendResponseEvent(null, null, e.toString(), requestId, false)
        }
    }

    @Subscribe
    fun onRemoveCookieEvent(event: RemoveCookieEvent) {
        DebugLog.debug(TAG, "onRemoveCookieEvent")
        val requestId = generateRequestID()
        eventMap[requestId] = event
        try {
            pgNetworkManager.removeCookie(requestId)
        } catch (e: Exception) {
            DebugLog.error(TAG, "onRemoveCookieEvent: $e")
            e.printStackTrace()
            sendResponseEvent(null, null, e.toString(), requestId, false)
        }
    }

    @Subscribe
    fun onReplicateCookieEvent(event: ReplicateCookieEvent) {
        DebugLog.debug(TAG, "onReplicateCookieEvent")
        val requestId = generateRequestID()
        eventMap[requestId] = event
        try {
            pgNetworkManager.replicateCookie(
                event.replicateCookiePayload.oldDomain,
                event.replicateCookiePayload.newDomain,
                event.replicateCookiePayload.url,
                event.replicateCookiePayload.cookieArray,
                requestId
            )
        } catch (e: Exception) {
            DebugLog.error(TAG, "onReplicateCookieEvent: $e")
            e.printStackTrace()
            sendResponseEvent(null, null, e.toString(), requestId, false)
        }
    }

    /**
     * Returns right after launching. The try block covers only the launch, so errors raised while
     * collecting reach coScope's handler instead.
     */
    override suspend fun sendApiCallResponseEvent(
        result: Flow<ApiResult<ApiResponse>>,
        errorCode: Int?,
        errorMsg: String?,
        requestID: String
    ) {
        try {
            DebugLog.debug(TAG, "sendApiCallResponseEvent:: reqId = $requestID")
            // Holds every emission except LOADING. For example, a flow of LOADING then SUCCESS
            // leaves one element. The response is sent only after the flow completes.
            val listData = arrayListOf<ApiResult<ApiResponse>>()
            coScope.launch {
                result.collect {
                    if(it.status == ApiStatus.LOADING) {
                        // loading states are not forwarded
                    } else {
                        listData.add(it)
                    }
                }

                // A missing id means the request was already answered or never registered, so
                // nothing is posted.
                if (eventMap.containsKey(requestID)) {
                    val apiEvent = eventMap.remove(requestID)
                    // serialized without HTML escaping
                    val res = Gson().newBuilder().disableHtmlEscaping().create().toJson(
                        NetworkResponsePayload(
                            listData,
                            errorCode,
                            errorMsg,
                            null
                        )
                    )
                    // If another thread removed the entry between containsKey and remove, a
                    // default EventInfo and null callbackData are used.
                    val responseEvent = PGEvent(
                        apiEvent?.eventData ?: EventInfo(),
                        res,
                        apiEvent?.callbackData
                    ).convertToResponse()
                    pgEventBus.postEvent(responseEvent)
                } else {
                    DebugLog.error(
                        TAG,
                        "sendApiCallResponseEvent::request id not found = $requestID"
                    )
                    DebugLog.error(TAG, "eventMapData:: size = ${eventMap.size}")
                    DebugLog.error(TAG, "result = $result")
                }
            }
        } catch (e: Exception) {
            DebugLog.debug(TAG, "sendApiCallResponseEvent: $e")
            e.printStackTrace()
        }
    }

    /**
     * Reports synchronously, unlike sendApiCallResponseEvent. It is used both by NetworkManager
     * callbacks and by the handlers' catch blocks. A second call with the same id finds no entry
     * and only logs.
     */
    override fun sendResponseEvent(
        result: Any?,
        errorCode: Int?,
        errorMsg: String?,
        requestID: String,
        isFileResponse: Boolean
    ) {

        if (eventMap.containsKey(requestID)) {
            val apiEvent = eventMap.remove(requestID)
            // serialized without HTML escaping
            val res = Gson().newBuilder().disableHtmlEscaping().create().toJson(
                NetworkResponsePayload(
                    result.toString(),
                    errorCode,
                    errorMsg,
                    isFileResponse
                )
            )
            val responseEvent = PGEvent(
                apiEvent?.eventData ?: EventInfo(),
                res,
                apiEvent?.callbackData
            ).convertToResponse()
            pgEventBus.postEvent(responseEvent)
        } else {
            DebugLog.error(TAG, "sendResponseEvent::request id not found:: $requestID")
            DebugLog.error(TAG, "eventMapData:: size = ${eventMap.size}")
            DebugLog.error(TAG, "result = $result")
        }
    }

    /**
     * No synchronous requests are served; every event is handled through the subscribers.
     */
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        return null
    }

    /**
     * The new map is used only by later onApiCallEvent calls whose payload lacks headers.
     */
    fun setCommonHeader(headerMap: HashMap<String, String>) {
        DebugLog.debug(TAG, "setCommonHeader:: ${Gson().toJson(headerMap)}")
        this@NetworkCommunicationManager.commonHeaderMap = headerMap
    }

    /**
     * Writes the static NetworkCommonData field, so the change affects every instance and
     * overrides the constructor's commonConfig.
     */
    fun setCommonConfig(commonConfig: CommonConfig) {
        DebugLog.debug(TAG, "setCommonConfig:: ${Gson().toJson(commonConfig)}")
        NetworkCommonData.commonConfig = commonConfig
    }

    /**
     * Like setCommonConfig, this is global and replaces the cookieConfig set during init.
     */
    fun setCookieConfig(cookieConfig: CookieConfig) {
        DebugLog.debug(TAG, "setCookieConfig:: ${Gson().toJson(cookieConfig)}")
        NetworkCommonData.cookieConfig = cookieConfig
    }
}
