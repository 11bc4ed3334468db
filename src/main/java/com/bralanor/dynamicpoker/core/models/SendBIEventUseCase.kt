/*
 * Contract for sending an event described by a key and a payload string.
 */
package com.bralanor.dynamicpoker.core.models

interface SendBIEventUseCase {
    fun sendEvent(key : String, payload : String)

}
