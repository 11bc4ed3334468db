package com.bralanor.pgwebsocket.timertask

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * One-shot timers, like a script's setTimeout: setPGTimeout runs the task once after delay
 * milliseconds on a background thread and returns its id (0 or more); clearPGTimeout cancels it,
 * and ignores an id that is not pending, such as -1.
 */
object PGTimerHandler {
    private val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "PGTimerHandler").apply { isDaemon = true }
    }
    private val timers = HashMap<Int, ScheduledFuture<*>>()
    private var nextId = 0

    @Synchronized
    fun setPGTimeout(delay: Long, task: PGTimerTask): Int {
        val timerId = nextId++
        task.timerId = timerId
        timers[timerId] = executor.schedule(task, delay, TimeUnit.MILLISECONDS)
        return timerId
    }

    @Synchronized
    fun clearPGTimeout(timerId: Int) {
        timers.remove(timerId)?.cancel(false)
    }

    @Synchronized
    internal fun finished(timerId: Int) {
        timers.remove(timerId)
    }
}
