package com.bralanor.assetdownloader.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Annotation strings differ from property names, so renaming a property leaves its key unchanged.
 */
data class AssetsDownloadRequest
    (
    @c_2("assetsList") var assetsUrls: ArrayList<String>,
    @c_2("priority") var priority: Int,
    @c_2("folderPath") var assetsFolderPath: String,
    @c_2("interrupt") var interrupt: Boolean
)
