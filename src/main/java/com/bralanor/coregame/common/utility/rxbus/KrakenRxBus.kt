/*
 * Process-wide event bus: sendEvent pushes any object through one shared PublishSubject, and
 * subscribers obtained from toObservable receive only events sent after they subscribe.
 */
package com.bralanor.coregame.common.utility.rxbus

import io.reactivex.rxjava3.subjects.PublishSubject
import com.bralanor.coregame.common.utility.log.Logger

object KrakenRxBus {
    const val TAG: String = "KrakenRxBus"
    private val publishSubject = PublishSubject.create<Any>()
    fun sendEvent(event: Any) {
        // events are only emitted while the subject has subscribers
        Logger.d(TAG, "sendEvent:: ${publishSubject.hasObservers()}")
        if (publishSubject.hasObservers()) {
            Logger.d(TAG, "sendEvent::onNext")
            publishSubject.onNext(event)
        }
    }

    /**
     * Returns the subject itself, so holders can also push events directly.
     */
    fun toObservable(): PublishSubject<Any> {
        return publishSubject
    }
}
