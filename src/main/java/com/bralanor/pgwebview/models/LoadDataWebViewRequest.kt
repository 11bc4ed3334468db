/*
 * Bundles data with its MIME type, encoding and URL, plus id and action.
 */
package com.bralanor.pgwebview.models

data class LoadDataWebViewRequest(
    val id:String,
    val action: String,
    val url:String,
    val data:String,
    val mimetype:String,
    val encoding:String
)
