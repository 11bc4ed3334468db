/*
 * Holds promo cash fields with defaults, so a bare constructor gives expiry 0L and empty strings.
 */
package com.bralanor.dynamicpoker.core.models

import androidx.annotation.Keep

@Keep
data class PromoCashDetails(val expiry:Long = 0L,
                            val promoCashApplicable:String = "",
                            val promoCashText:String = "",
                            val message:String = "")
