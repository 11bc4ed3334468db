package com.bralanor.dynamicrc.unitymodule.comm.unitycomm

import com.bralanor.dynamicrc.unitymodule.comm.interfaces.IUnityCallback
import java.util.concurrent.Executors

/**
 * The queue of replies for Unity when the bridge's threadMode is "threadpool": one worker thread
 * hands them to the Unity callback in the order they were added.
 */
object SendDataToUnity {

    @Volatile
    private var callback: IUnityCallback? = null

    private val queue = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "SendDataToUnity").apply { isDaemon = true }
    }

    fun setCallback(callback: IUnityCallback) {
        this.callback = callback
    }

    fun addToQueue(data: String) {
        queue.execute { callback?.onExecute(1, 1, data) }
    }
}
