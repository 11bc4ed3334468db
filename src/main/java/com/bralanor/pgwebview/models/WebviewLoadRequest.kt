/*
 * Pairs a RequestType with a plain string payload as one immutable value.
 */
package com.bralanor.pgwebview.models

import com.bralanor.pgwebview.enums.RequestType

data class WebviewLoadRequest(
    val requestType: RequestType,
    val payload:String
) {
}
