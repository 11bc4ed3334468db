package com.bralanor.pgwebsocket.timertask

/**
 * A task for PGTimerHandler.setPGTimeout. Subclasses call super.run() first, which lets the handler
 * forget the timer that has fired.
 */
open class PGTimerTask : Runnable {
    internal var timerId = -1

    override fun run() {
        PGTimerHandler.finished(timerId)
    }
}
