package com.bralanor.coregame

import android.content.Context
import android.content.ContextWrapper
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.unity.UnityComplexEvent
import com.bralanor.coregame.common.communication.routers.analytics.AnalyticsEventInterceptor
import com.bralanor.coregame.common.communication.routers.permission.CheckPermissionEventComplexRouter
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.robolectric.RuntimeEnvironment

/**
 * The Unity host's controller and complex layer as they hand events on (NativeUnityCommController and
 * UnityComplexLayer are the Unity host's part, not built here): a Unity request goes to the complex
 * routers or onto the bus, a module's reply goes back to the routers or to Unity, which is [toUnity].
 */
class UnityHostLayer(private val context: Context) : ComplexLayerCommInterface, PGModuleInterface {
    val toUnity: MutableList<PGEvent> = java.util.Collections.synchronizedList(mutableListOf())
    private val bus = KrakenApplication.getEventBus().also { it.register(this) }

    override fun getType() = "unity_native_callback"
    override fun convert(pgEvent: PGEvent): PGEvent? = pgEvent
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallbackFromCoreModule(event: PGEvent) {
        if (event.eventData.type == getType()) onCallbackFromNative(event)
    }

    fun requestNative(eventInfo: EventInfo, payload: String, callbackInfo: EventInfo?) {
        val event = PGEvent(eventInfo, payload, callbackInfo)
        if (UnityComplexEvent.originalEventList.contains(eventInfo.name)) route(event) else bus.postEvent(event)
    }

    private fun onCallbackFromNative(event: PGEvent) {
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

/** The app's KrakenApplication: the one Robolectric started or, while the manifest does not name it yet (issue 13), one on the test's application. */
fun krakenApplication(): KrakenApplication = RuntimeEnvironment.getApplication() as? KrakenApplication ?: KrakenApplication().also {
    ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java).apply { isAccessible = true }.invoke(it, RuntimeEnvironment.getApplication())
    KrakenApplication.mAppContext = it
    FlavorManager.initialize()
}
