/*
 * Maps JSON text to a CreateWebViewRequest with Gson alone, while the sibling parsers first pass
 * the text through org.json.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.models.CreateWebViewRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CreateRequestPayload {

    companion object {
        @JvmStatic
        fun parsePayload(strData: String): CreateWebViewRequest {
            // Malformed text surfaces as a Gson exception rather than as a JSONException.
            return Gson().fromJson(strData,object: TypeToken<CreateWebViewRequest>() {}.type) as CreateWebViewRequest
        }
    }
}
