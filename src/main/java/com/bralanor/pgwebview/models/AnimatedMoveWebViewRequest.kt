/*
 * Request data to move the web view with id to a position.
 */
package com.bralanor.pgwebview.models

data class AnimatedMoveWebViewRequest(
  val id: String,
  val action: String,
  val posX: Int,
  val posY: Int,
  val duration: Float,
  val height: Int,
  val isScaleRequired: Boolean? = true
)
