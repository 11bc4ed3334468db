/*
 * Gson-mapped asset location: a base URL, a file name and a version map.
 */
package com.bralanor.coregame.common.model.payload

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

/**
 * TreeMap keeps version_map entries ordered by their Int keys.
 */
data class Asset(
    @SerializedName("base_url")     var baseUrl: String? = null,
    @SerializedName("file_name")    var fileName: String? = null,
    @SerializedName("version_map")  var versionMap: TreeMap<Int, String>? = null
)
