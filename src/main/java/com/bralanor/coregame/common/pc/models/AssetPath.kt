/*
 * Gson maps one asset's file name and download flag from snake_case JSON keys.
 */
package com.bralanor.coregame.common.pc.models

import com.google.gson.annotations.SerializedName

data class AssetPath(
    @SerializedName("asset_file_name")
    val assetFileName: String,
    @SerializedName("download_status")
    val downloadStatus: Boolean
)
