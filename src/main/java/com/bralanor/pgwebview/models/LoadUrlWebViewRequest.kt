/*
 * Immutable request value holding an id, an action and a url.
 */
package com.bralanor.pgwebview.models

data class LoadUrlWebViewRequest(val id:String,
                                 val action: String,
                                 val url: String)
