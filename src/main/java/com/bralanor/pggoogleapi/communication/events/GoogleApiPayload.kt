/*
 * Holds the picker request fields that Gson reads from an event's JSON payload.
 */
package com.bralanor.pggoogleapi.communication.events

data class GoogleApiPayload(
    val pickerType: String,
    val reqCode: Int? = null,
    val useOldPhonePicker : Boolean? = false
)
