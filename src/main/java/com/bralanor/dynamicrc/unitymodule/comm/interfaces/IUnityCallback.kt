package com.bralanor.dynamicrc.unitymodule.comm.interfaces

/**
 * Implemented on the Unity side and handed in through KrakenUnityBridge.setUnityCallback; each
 * reply reaches Unity as a serialized PGEvent in data.
 */
interface IUnityCallback {
    fun onExecute(type: Int, status: Int, data: String)
}
