package com.bralanor.pgwebview.communication.external.eventbus.events

import lo.i_2
import ro.a_2
import org.json.JSONObject

class CloseRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): CloseWebViewRequest {
            // A null parse result makes this non-null cast throw.
            return i_2().d(JSONObject(strData).toString(),object: a_2<CloseWebViewRequest>() {}.type) as CloseWebViewRequest
        }
    }
}
