package com.bralanor.coregame.common.model.webview

/**
 * How a webview treats a URL (WebViewHelper.getUrlType). The site's own pages (RC, BACKGROUND)
 * carry its header and footer, which an overlay hides (shouldRemoveAccessories).
 */
enum class URLType(val shouldRemoveAccessories: Boolean = false) {
    INVALID, IGNORE, BACKGROUND(true), RC(true), NORMAL
}
