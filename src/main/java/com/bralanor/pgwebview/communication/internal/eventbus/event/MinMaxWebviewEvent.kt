/*
 * A BaseWebviewEvent holding an id, an event type, optional JSON extras and an optional PGWebView
 * reference; both optional fields default to null.
 */
package com.bralanor.pgwebview.communication.internal.eventbus.event

import com.bralanor.pgwebview.custom.PGWebView
import com.bralanor.pgwebview.enums.WebviewEventType
import org.json.JSONObject

data class MinMaxWebviewEvent(
    val id: String,
    val eventType: WebviewEventType,
    val extraJson: JSONObject? = null,
    val pgWebView: PGWebView? = null
) : BaseWebviewEvent()
