/*
 * Gson model of a feature list and a map of so_file assets keyed by string; both start null.
 */
package com.bralanor.coregame.common.model.payload

import com.google.gson.annotations.SerializedName

data class MecPrimaryAssets(
    @SerializedName("feature")
    var feature : List<Feature>? = null,

    @SerializedName("so_file")
    var soLibrary: HashMap<String, Asset>? = null
) {
    override fun toString(): String {
        return "MecPrimaryAssets(feature=$feature, soLibrary=$soLibrary)"
    }
}
