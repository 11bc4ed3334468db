/*
 * Gson model of the response's data object holding the getBalance result.
 */
package com.bralanor.dynamicpoker.core.models

import androidx.annotation.Keep

@Keep
data class Data(
    val getBalance: GetBalance
)
