package com.bralanor.coregame.common.model.webview

/** How a webview treats a URL (WebViewHelper.getUrlType). */
enum class URLType {
    INVALID, IGNORE, BACKGROUND, RC, NORMAL
}
