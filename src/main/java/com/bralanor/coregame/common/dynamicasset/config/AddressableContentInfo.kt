package com.bralanor.coregame.common.dynamicasset.config

import com.google.gson.annotations.SerializedName as c_2

/**
 * addressableInfo defaults to an empty list rather than null, so it can be iterated directly; the
 * other fields stay null when absent.
 */
data class AddressableContentInfo(
    @c_2("AddressableInfo") var addressableInfo: ArrayList<AddressableInfo> = arrayListOf(),
    @c_2("BaseURL") var baseURL: String? = null,
    @c_2("BuildType") var buildType: String? = null,
    @c_2("BuildNo") var buildNo: Int? = null,
    @c_2("SoFileMD5") var soFileMd5: String? = null,
)
