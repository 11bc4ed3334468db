package com.bralanor.coregame

import android.content.Context
import android.provider.Settings
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.unity.UnityComplexEvent
import com.bralanor.coregame.common.communication.routers.analytics.AnalyticsEventInterceptor
import com.bralanor.coregame.common.communication.routers.permission.CheckPermissionEventComplexRouter
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pglocation.communication.LocationCommunicationManager
import com.bralanor.pgpermission.communication.PGPermissionHandler
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The Unity host's controller and complex layer as they hand events on (NativeUnityCommController,
 * UnityComplexLayer and the Unity module's MainAppCommunicator are the Unity host's part, not built
 * here): it creates the modules, sends a Unity request to the complex routers or onto the bus, and a
 * module's reply to the routers or back to Unity, which is [toUnity].
 */
class UnityHostLayer(private val context: Context) : ComplexLayerCommInterface, PGModuleInterface {
    val toUnity: MutableList<PGEvent> = java.util.Collections.synchronizedList(mutableListOf())
    private val bus = KrakenApplication.getEventBus().also { it.register(this) }.also { FlavorManager.initialize() }
    private val permission = PGPermissionHandler(context, bus)
    private val location = Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4").let {
        LocationCommunicationManager(context, bus, directEventCallbackType = getType(), directEventCallbackName = "ANALYTICS_COMPLEX_EVENT")
    }

    /** Drops the modules again: their managers stay on the default EventBus in the app. */
    fun close() {
        bus.unregisterAllModules()
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().unregister(PGPermissionHandler::class.java.getDeclaredField("mManager").also { it.isAccessible = true }.get(permission))
        EventBus.getDefault().unregister(LocationCommunicationManager::class.java.getDeclaredField("pgLocationManager").also { it.isAccessible = true }.get(location))
    }

    override fun getType() = "unity_native_callback"
    override fun convert(pgEvent: PGEvent): PGEvent? = pgEvent
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? = null

    /** On the posting thread: a MAIN subscriber would leave events from the analytics threads queued for later tests. */
    @Subscribe
    fun onCallbackFromCoreModule(event: PGEvent) {
        if (event.eventData.type == getType()) onCallbackFromNative(event)
        if (event.eventData.type == DynamicFeatureCommunicator.DYNAMIC_UNITY_BRIDGE_TYPE && event.eventData.name == "DFM_EVENT_REQUEST") {
            val request = Gson().fromJson(event.payloadInfo, PGEvent::class.java)
            requestNative(request.eventData, request.payloadInfo, request.callbackData)
        }
    }

    fun requestNative(eventInfo: EventInfo, payload: String, callbackInfo: EventInfo?) {
        val event = PGEvent(eventInfo, payload, callbackInfo)
        if (UnityComplexEvent.originalEventList.contains(eventInfo.name)) route(event) else bus.postEvent(event)
    }

    private fun onCallbackFromNative(event: PGEvent) {
        if (event.eventData.name == "gpssettings_response") NativeUtil.launchAddCashPermissionActivity(android.os.Bundle().apply {
            putString("action", "ADDCASH_PERM_ACTIVITY_ACTION_GPS_RESPONSE")
            putString("payload", event.payloadInfo)
        })
        if (UnityComplexEvent.complexEventList.contains(event.eventData.name)) route(event) else toUnity.add(event)
    }

    private fun route(event: PGEvent) = when {
        CheckPermissionEventComplexRouter.supportedEvents.contains(event.eventData.name) ->
            CheckPermissionEventComplexRouter().route(context, this, event)
        AnalyticsEventInterceptor.supportedEvents.contains(event.eventData.name) -> AnalyticsEventInterceptor().route(this, event)
        else -> Unit
    }

    override fun onRouterResponse(pgEvent: PGEvent, routable: Boolean, forceCallback: Boolean) {
        if (!routable || forceCallback) onCallbackFromNative(pgEvent)
        else requestNative(pgEvent.eventData, pgEvent.payloadInfo, pgEvent.callbackData)
    }

    override fun setConfig(moduleName: String, eventName: String, config: Any?) = Unit
    override fun loadLazyModules(userId: String, activity: android.app.Activity?) = Unit
}
