package com.bralanor.pglocation.communication.events

/**
 * This is payload class specification for request location
 */
data class LocationRequestPayload(val interval:Long, val fastestInterval:Long, val priority:Int)
