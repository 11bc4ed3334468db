package com.bralanor.coregame.common.model.payload

import com.google.gson.JsonObject as q_2

open class DeeplinkPayload {
    var source : String? = null

    var referrerSource : String? = null

    var campaign_info : String? = null

    /**
     * Starts as a fresh q_2 per instance, so it is not null initially.
     */
    var queryParams : q_2 = q_2()

    var landingPageURL: String? = null
}
