package com.bralanor.pgwebview.custom

/**
 * A JavaScript interface that a caller adds to a webview through WebviewRequestEventHandler.addJsInterfaceEntry.
 */
interface WebJsCommInterface {
    fun sendBackButtonEvent(webview: PGWebView)
}
