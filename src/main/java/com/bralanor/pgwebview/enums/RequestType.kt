package com.bralanor.pgwebview.enums

/**
 * What a WebviewLoadRequest's payload holds: the module's four load requests.
 */
enum class RequestType {
    LOADURL,
    LOADDATA,
    LOADHTML,
    LOADFILE
}
