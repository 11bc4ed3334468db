/*
 * Bundles device details and user parameters with an optional map payload and an optional Gson
 * JSON object.
 */
package com.bralanor.coregame.common.pc.models

import com.google.gson.JsonObject

data class SNLInitialaztionDataModel(
    val OtherData: OtherData,
    val pcPayload:Map<String,Any>? = null,
    val UserParams: UserParams,
    val zkData:JsonObject? = null
)
