package com.bralanor.coregame.common.model.payload

import com.google.gson.annotations.SerializedName as c_2
import java.util.TreeMap

/**
 * TreeMap keeps versions in ascending key order: keys 5 and 2 iterate as 2, 5.
 */
data class Asset(
    @c_2("base_url")     var baseUrl: String? = null,
    @c_2("file_name")    var fileName: String? = null,
    @c_2("version_map")  var versionMap: TreeMap<Int, String>? = null
)
