package com.bralanor.pgwebview

import com.bralanor.pgwebview.enums.WebviewEventType
import org.json.JSONObject

/**
 * How a controller reports an event of the webview it drives back to the manager.
 */
interface WebviewManagerCallbacks {
    fun onWebviewEvent(id: String, eventType: WebviewEventType, response: JSONObject?)
}
