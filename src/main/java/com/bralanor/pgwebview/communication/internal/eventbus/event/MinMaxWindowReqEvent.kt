/*
 * Holds an id, a request type and an optional payload; the generated equals compares the payload
 * JSONObject by reference.
 */
package com.bralanor.pgwebview.communication.internal.eventbus.event

import com.bralanor.pgwebview.enums.WebReqEventType
import org.json.JSONObject

data class MinMaxWindowReqEvent(
    val id: String,
    val webReqEventType: WebReqEventType,
    val payload: JSONObject? = null
)
