package com.bralanor.pgwebview.communication.internal.eventbus.event

/**
 * Carries a JS callback name and its payload for the webview with the given id.
 */
data class JsInterfaceInternalEvent(
    val webviewId: String,
    val jsCallBackName: String,
    val payload: String
) {
    /**
     * Keeps the data-class format, so the full payload appears wherever this is logged.
     */
    override fun toString(): String {
        return "JsInterfaceInternalEvent(webviewId=$webviewId, jsCallBackName=$jsCallBackName, payload=$payload)"
    }
}
