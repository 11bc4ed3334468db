/*
 * Immutable request pairing an id and action with a visibility flag.
 */
package com.bralanor.pgwebview.models

data class VisibilityWebViewRequest(val id:String,
                                    val action: String,
                                    val visibility: Boolean)
