/*
 * Carries a file path together with an id and an action string.
 */
package com.bralanor.pgwebview.models

data class LoadFileWebViewRequest(
    val id:String,
    val action: String,
    val filePath:String
)
