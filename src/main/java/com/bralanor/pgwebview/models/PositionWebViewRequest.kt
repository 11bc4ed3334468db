/*
 * Request holding an id, action, position and size.
 */
package com.bralanor.pgwebview.models

/**
 * isScaleRequired defaults to true when omitted, but callers may still pass null explicitly.
 */
data class PositionWebViewRequest(val id:String,
                                  val action: String,
                                  val posX: Int,
                                  val posY: Int,
                                  val width: Int,
                                  val height: Int,
                                  val isScaleRequired: Boolean? = true)
