/*
 * Request data to scale and move a web view with id together.
 */
package com.bralanor.pgwebview.models

data class AnimatedScaleAndMoveWebViewRequest(
  val id: String,
  val action: String,
  val fromScale: Float,
  val toScale: Float,
  val duration: Float,
  val height: Int,
  val posX: Int,
  val posY: Int
)
