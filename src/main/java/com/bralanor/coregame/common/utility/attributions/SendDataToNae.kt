package com.bralanor.coregame.common.utility.attributions

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs the calls to the attribution library one after another, off the caller's thread. */
object SendDataToNae {
    private val queue: ExecutorService = Executors.newSingleThreadExecutor()

    fun addToQueue(runnable: Runnable) {
        queue.execute(runnable)
    }
}
