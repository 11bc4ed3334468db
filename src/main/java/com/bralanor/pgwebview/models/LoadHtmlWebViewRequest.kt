/*
 * Immutable request value carrying an id, action, url and raw html string.
 */
package com.bralanor.pgwebview.models

data class LoadHtmlWebViewRequest(val id:String,
                                  val action: String,
                                  val url: String,
                                  val html: String)
