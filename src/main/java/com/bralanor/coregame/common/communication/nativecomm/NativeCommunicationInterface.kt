package com.bralanor.coregame.common.communication.nativecomm

import com.bralanor.pgeventbus.event.PGEvent

/**
 * How a host (Unity or React Native) talks to the native modules: its Bridge hands requests to a
 * Controller, and the Controller hands each reply back through the Bridge.
 */
interface NativeCommunicationInterface {

    interface Bridge {
        fun onCallbackFromNative(pgEvent: PGEvent)
    }

    interface Controller {
        fun requestNative(eventInfoString: String, payload: String, callbackInfoString: String)

        /** The reply, or null when no module answers the event synchronously. */
        fun requestNativeSync(eventInfoString: String, payload: String, callbackInfoString: String): PGEvent?

        fun unregisterEventBus()
    }
}
