package com.bralanor.dynamicrc.unitymodule.webview.handler.factory

import com.bralanor.dynamicrc.unitymodule.webview.handler.WebviewHandlerManager
import java.util.concurrent.ConcurrentHashMap

/**
 * One handler manager per open webview, made on first use and dropped when the webview finishes.
 */
object WebviewHandlerFactory {

    private val managers = ConcurrentHashMap<String, WebviewHandlerManager>()

    fun getManager(webviewId: String): WebviewHandlerManager =
        managers.getOrPut(webviewId) { WebviewHandlerManager(webviewId) }

    fun removeManager(webviewId: String) {
        managers.remove(webviewId)
    }
}
