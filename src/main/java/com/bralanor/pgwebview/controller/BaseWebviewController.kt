package com.bralanor.pgwebview.controller

import android.util.Log
import com.bralanor.pgwebview.WebviewManagerCallbacks
import com.bralanor.pgwebview.enums.WebviewEventType
import org.json.JSONObject

/**
 * Base of the four controllers: passes the events of their webview on to the manager.
 */
abstract class BaseWebviewController(private val managerCallbacks: WebviewManagerCallbacks?) : WebviewController {

    fun updateToClientEvent(id: String, eventType: WebviewEventType, extraJson: JSONObject?, isSuccess: Boolean = true) {
        Log.d("BaseWebviewController", "updateToClientEvent :: $id :: $eventType :: isSuccess=$isSuccess")
        managerCallbacks?.onWebviewEvent(id, eventType, extraJson)
    }
}
