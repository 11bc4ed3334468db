/*
 * Request data naming only a web view id and an action.
 */
package com.bralanor.pgwebview.models

data class BaseWebViewRequest(
  val id: String,
  val action: String
)
