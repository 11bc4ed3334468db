/*
 * Wraps the array of request entries parsed from an event's payload.
 */
package com.bralanor.coregame.common.communication.routers.runtimedata

data class RuntimeDataPayload(val requestArray: Array<RuntimeDataParams>)
