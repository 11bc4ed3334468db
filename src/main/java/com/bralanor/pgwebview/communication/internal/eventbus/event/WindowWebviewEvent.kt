/*
 * Holds one window webview event as a value: its id, event type, optional JSON extras and optional
 * WebView.
 */
package com.bralanor.pgwebview.communication.internal.eventbus.event

import android.webkit.WebView
import com.bralanor.pgwebview.enums.WebviewEventType
import org.json.JSONObject

data class WindowWebviewEvent(val id: String, val eventType: WebviewEventType, val extraJson: JSONObject? = null, val pgWebView: WebView? = null): BaseWebviewEvent()
