package com.bralanor.coregame.common.dynamicasset.config

import com.google.gson.annotations.SerializedName as c_2

/**
 * All three fields are nullable, so callers must handle a missing name, path or md5.
 */
data class AddressableInfo(
    @c_2("name") var name: String? = null,
    @c_2("path") var path: String? = null,
    @c_2("md5") var md5: String? = null,
)
