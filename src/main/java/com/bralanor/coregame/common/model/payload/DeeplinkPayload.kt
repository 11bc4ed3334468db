package com.bralanor.coregame.common.model.payload

import com.google.gson.JsonObject

open class DeeplinkPayload {
    var source : String? = null

    var referrerSource : String? = null

    var campaign_info : String? = null

    /**
     * Starts as a fresh JsonObject per instance, so it is not null initially.
     */
    var queryParams : JsonObject = JsonObject()

    var landingPageURL: String? = null
}
