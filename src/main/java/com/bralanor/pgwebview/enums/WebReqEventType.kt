package com.bralanor.pgwebview.enums

/**
 * The requests a caller sends to the webview module, by event name.
 */
enum class WebReqEventType {
    CREATE,
    MINIMIZE,
    MAXIMIZE,
    CLOSE,
    SETVISIBILITY,
    SETPOSITION,
    ANIMATEDMOVE,
    ANIMATEDSCALE,
    ANIMATEDSCALEANDMOVE,
    SETSCALETOFIT,
    LOADURL,
    EXECUTESCRIPT,
    LOADDATA,
    LOADHTML,
    LOADFILE,
    STOPLOADING,
    RELOAD,
    CANGOBACK,
    CANGOFORWARD,
    GOFORWARD,
    GOBACK,
    SETBACKGROUNDRESOURCE,
    SETBACKGROUNDCOLOR,
    SETJAVASCRIPTINTERFACESCHEMA
}
