/*
 * Holds an exit code string paired with a label.
 */
package com.bralanor.dynamicpoker.core.models

import androidx.annotation.Keep

@Keep
data class InfoAction(val exitCode: String,
                      val label: String)
