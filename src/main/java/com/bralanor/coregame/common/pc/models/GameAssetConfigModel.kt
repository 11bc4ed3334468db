package com.bralanor.coregame.common.pc.models

import com.google.gson.annotations.SerializedName

/**
 * asset_code_version parses as Double, so a value like 1.5 compares numerically.
 */
data class GameAssetConfigModel(

    @SerializedName("asset_code_version")
    val assetCodeVersion: Double,

    @SerializedName("asset_path")
    val assetPath: List<AssetPath>
)
