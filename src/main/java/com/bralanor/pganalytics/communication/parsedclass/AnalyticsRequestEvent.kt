/*
 * Pairs an active product string with an event data string.
 */
package com.bralanor.pganalytics.communication.parsedclass

data class AnalyticsRequestEvent(
    val activeProduct: String,
    val eventData: String
)
