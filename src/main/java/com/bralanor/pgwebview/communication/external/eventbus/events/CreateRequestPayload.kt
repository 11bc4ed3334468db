package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.CreateWebViewRequest
import lo.i_2
import ro.a_2

class CreateRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): CreateWebViewRequest {
            // Unlike the other payloads, strData is passed on without a JSONObject round trip.
            return i_2().d(strData,object: a_2<CreateWebViewRequest>() {}.type) as CreateWebViewRequest
        }
    }
}
