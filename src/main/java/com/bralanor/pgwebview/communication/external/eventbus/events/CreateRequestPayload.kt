package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.CreateWebViewRequest
import com.google.gson.Gson as i_2
import com.google.gson.reflect.TypeToken as a_2

class CreateRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): CreateWebViewRequest {
            // Unlike the other payloads, strData is passed on without a JSONObject round trip.
            return i_2().fromJson(strData,object: a_2<CreateWebViewRequest>() {}.type) as CreateWebViewRequest
        }
    }
}
