/*
 * Sends an analytics event named by key with a JSON string payload.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.pc.ludo

interface SendBIEventUseCase {
    fun sendEvent(
        key: String,
        payload: String,
    )
}
