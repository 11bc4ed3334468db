/*
 * Lists the lifecycle, loading, navigation, window, animation and script-callback events in one
 * enum; ordinals follow declaration order, so inserting a constant shifts every later ordinal.
 */
package com.bralanor.pgwebview.enums

/**
 * The events a webview reports back to the caller's responseCallBack.
 */
enum class WebviewEventType {
    ON_CREATE,
    CREATED,
    ON_RESUME,
    ON_PAUSE,
    ON_RESTART,
    ON_DESTROY,
    ON_ACTIVITY_RESULT,
    ON_BACK_PRESSED,
    STARTED_LOADING,
    SHOULD_OVERRIDE_URL,
    SHOULD_INTERCEPT_REQUEST,
    EXCEPTION,
    LOADERROR,
    LOADED,
    CLOSED,
    FINISH,
    CANGOBACK,
    CANGOFORWARD,
    MINIMIZED,
    MAXIMIZED,
    RESPONSE_FOR_UNITY,
    WEBVIEW_CRASH,
    ON_TOUCH,
    ANIMATIONFINISHED,
    SETCONTENTSIZEFINISH,
    JSCALLBACK
}
