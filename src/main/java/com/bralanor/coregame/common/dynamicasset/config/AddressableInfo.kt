/*
 * Gson-mapped entry giving one addressable item's name, path and MD5 value.
 */
package com.bralanor.coregame.common.dynamicasset.config

import com.google.gson.annotations.SerializedName

/**
 * Each property stays null when its JSON key is absent.
 */
data class AddressableInfo(
    @SerializedName("name") var name: String? = null,
    @SerializedName("path") var path: String? = null,
    @SerializedName("md5") var md5: String? = null,
)
