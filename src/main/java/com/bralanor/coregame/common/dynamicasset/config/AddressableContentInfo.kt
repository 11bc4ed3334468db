/*
 * Gson-mapped description of downloadable addressable content: shared build details and a base
 * URL, plus a list of AddressableInfo entries.
 */
package com.bralanor.coregame.common.dynamicasset.config

import com.google.gson.annotations.SerializedName

/**
 * Every property is mutable with a default, so a missing list key leaves an empty list and other
 * missing keys leave null.
 */
data class AddressableContentInfo(
    @SerializedName("AddressableInfo") var addressableInfo: ArrayList<AddressableInfo> = arrayListOf(),
    @SerializedName("BaseURL") var baseURL: String? = null,
    @SerializedName("BuildType") var buildType: String? = null,
    @SerializedName("BuildNo") var buildNo: Int? = null,
    @SerializedName("SoFileMD5") var soFileMd5: String? = null,
)
