/*
 * Top-level response body; data stays null when the reply lacks it.
 */
package com.bralanor.dynamicpoker.core.models

import androidx.annotation.Keep

@Keep
data class GetBalanceData(
    val data: Data?
)
