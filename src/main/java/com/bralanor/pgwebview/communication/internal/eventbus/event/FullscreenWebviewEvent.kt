/*
 * A BaseWebviewEvent holding an id, an event type and optional JSON extras; isSuccess defaults to
 * true unless set.
 */
package com.bralanor.pgwebview.communication.internal.eventbus.event

import com.bralanor.pgwebview.enums.WebviewEventType
import org.json.JSONObject

data class FullscreenWebviewEvent(
    val id: String,
    val eventType: WebviewEventType,
    val extraJson: JSONObject? = null,
    val isSuccess: Boolean = true
) : BaseWebviewEvent()
