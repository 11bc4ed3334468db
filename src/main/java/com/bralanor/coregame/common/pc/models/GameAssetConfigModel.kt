package com.bralanor.coregame.common.pc.models

import com.google.gson.annotations.SerializedName

/**
 * asset_code_version parses as Double, so a value like 1.5 compares numerically.
 */
data class GameAssetConfigModel(

    @SerializedName("asset_code_version")
    val assetCodeVersion: Double,

    @SerializedName("asset_path")
    val assetPath: List<AssetPath>,

    // Tells the bus's subscribers whose assets these are; it is not stored with the config.
    @Transient
    val gameId: String? = null
)
