/*
 * Describes a download request that Gson maps from the JSON keys assetsList, priority, folderPath
 * and interrupt.
 */
package com.bralanor.assetdownloader.model

import com.google.gson.annotations.SerializedName

data class AssetsDownloadRequest
    (
    @SerializedName("assetsList") var assetsUrls: ArrayList<String>,
    @SerializedName("priority") var priority: Int,
    @SerializedName("folderPath") var assetsFolderPath: String,
    @SerializedName("interrupt") var interrupt: Boolean
)
