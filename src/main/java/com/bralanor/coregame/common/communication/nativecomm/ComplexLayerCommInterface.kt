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

    fun setConfig(moduleName: String, eventName: String, config: Any?)

    fun loadLazyModules(userId: String, activity: Activity?)
}
