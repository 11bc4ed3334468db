/*
 * Carries an id and a WebReqEventType, with an optional JSON payload that stays null when omitted.
 */
package com.bralanor.pgwebview.communication.internal.eventbus.event

import com.bralanor.pgwebview.enums.WebReqEventType
import org.json.JSONObject

data class OverlayReqEvent(
    val id: String,
    val webReqEventType: WebReqEventType,
    val payload: JSONObject? = null
)
