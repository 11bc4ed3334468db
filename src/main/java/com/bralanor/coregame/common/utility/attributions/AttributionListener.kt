package com.bralanor.coregame.common.utility.attributions

import org.json.JSONObject

/** Receives an attribution provider's callbacks as {"action": ..., "data": ...}. */
interface AttributionListener {
    fun onAttributionResponse(result: JSONObject)
}
