/*
 * Gson model holding one optional asset, whose toString prints only that asset.
 */
package com.bralanor.coregame.common.model.payload

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Feature(
    @Expose @SerializedName("asset")
    var asset : Asset? = null
) {
    override fun toString(): String {
        return "Feature(asset=$asset)"
    }
}
