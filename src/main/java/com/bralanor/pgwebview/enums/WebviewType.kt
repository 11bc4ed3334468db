package com.bralanor.pgwebview.enums

/**
 * The window a CREATE request asks for; the callers send these names as webviewType.
 */
enum class WebviewType {
    FULLSCREEN,
    POPUP,
    MIN_MAX_POPUP,
    WINDOW
}
