/*
 * Holds an id, a WebReqEventType and an optional JSON payload that defaults to null.
 */
package com.bralanor.pgwebview.communication.internal.eventbus.event

import com.bralanor.pgwebview.enums.WebReqEventType
import org.json.JSONObject

data class FullscreenReqEvent(
    val id: String,
    val webReqEventType: WebReqEventType,
    val payload: JSONObject? = null
)
