/*
 * Carries a script string together with the id and action it targets.
 */
package com.bralanor.pgwebview.models

data class ExecuteScriptWebViewRequest(
    val id:String,
    val action: String,
    val script:String
)
