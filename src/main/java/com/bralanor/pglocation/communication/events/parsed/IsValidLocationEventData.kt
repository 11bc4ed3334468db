/*
 * Carries the settings of a valid-location event; the nullable fields stay null when not given.
 */
package com.bralanor.pglocation.communication.events.parsed

import com.bralanor.pglocation.communication.LocationCommunicationManager

/**
 * The locationValidity default is read from the manager each time an instance is built.
 */
data class IsValidLocationEventData(
    val locationSwitch: Int = 0,
    val locationValidity: Long = LocationCommunicationManager.locationFetchInterval,
    val fastestInterval: Long? = null,
    val priority: Int? = null
)
