/*
 * Wraps a decoded analytics request in a PGEvent. parse returns null when the payload string does
 * not decode; otherwise it calls clone with the source event.
 */
package com.bralanor.pganalytics.communication.events

import com.bralanor.pganalytics.communication.parsedclass.AnalyticsRequestEvent
import com.bralanor.pgeventbus.event.PGEvent

class AnalyticsEvent(val parsedPayload: AnalyticsRequestEvent) :
        PGEvent() {
    companion object {

        fun parse(event: PGEvent): AnalyticsEvent? {
            val n = AnalyticsRequestPayload.parsePayload(event.payloadInfo) ?: return null

            return AnalyticsEvent(n).apply {
                clone(event)
            }
        }
    }
}
