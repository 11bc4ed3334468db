package com.bralanor.dynamicrc.unitymodule.model

import com.bralanor.pgeventbus.event.PGEvent

/**
 * An event addressed to the Unity controller (type unity_native_callback), as the bus delivers it.
 */
class UnityCallbackEvent : PGEvent()
