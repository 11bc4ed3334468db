package com.bralanor.coregame.common.communication.nativecomm

import android.app.Activity
import com.bralanor.pgeventbus.event.PGEvent

/**
 * What a host's complex layer (React Native or Unity) offers its routers: a router hands its
 * result back through onRouterResponse, either as a new request to a module (routable) or as a
 * callback to the host.
 */
interface ComplexLayerCommInterface {
    fun onRouterResponse(pgEvent: PGEvent, routable: Boolean = true, forceCallback: Boolean = false)

    /**
     * The webview utilities' form. The bus already hands replies to the host on the main thread,
     * and a bottom-shelf webview's messages go the same way as any other's, so both flags leave
     * the routing as it is.
     */
    fun onRouterResponse(
        pgEvent: PGEvent, routable: Boolean = true, forceCallback: Boolean = false,
        isForBottomShelfWebview: Boolean = false, scheduleOnMainThread: Boolean = false
    ) = onRouterResponse(pgEvent, routable, forceCallback)

    fun setConfig(moduleName: String, eventName: String, config: Any?)

    fun loadLazyModules(userId: String, activity: Activity?)
}
