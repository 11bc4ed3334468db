package com.bralanor.pglocation.communication.events

import com.bralanor.pglocation.communication.LocationCommunicationManager

/**
 * This is parsed payload for last location event
 */
data class LastLocationPayload(val locationValidity: Long = LocationCommunicationManager.locationFetchInterval)
