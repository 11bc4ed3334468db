/*
 * Pairs a response-override flag with the name of an asset file.
 */
package com.bralanor.pgwebview.models

data class CustomWebviewResponse(
    val webViewResponseOverrideRequired:Boolean,
    val customAssetFileName:String
)
