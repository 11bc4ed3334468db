/*
 * Holds one overlay webview event as an immutable value: its id, event type, optional JSON extras,
 * optional PGWebView and a success flag.
 */
package com.bralanor.pgwebview.communication.internal.eventbus.event

import com.bralanor.pgwebview.custom.PGWebView
import com.bralanor.pgwebview.enums.WebviewEventType
import org.json.JSONObject

data class OverlayWebviewEvent(val id: String,
                                        val eventType: WebviewEventType,
                                        val extraJson: JSONObject? = null,
                                        val pgWebView: PGWebView? = null,
                                        val isSuccess: Boolean = true): BaseWebviewEvent()
