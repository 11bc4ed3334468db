/*
 * Request data to scale a web view from one scale to another.
 */
package com.bralanor.pgwebview.models

data class AnimatedScaleWebViewRequest(
  val id: String,
  val action: String,
  val fromScale: Float,
  val toScale: Float,
  val duration: Float
)
