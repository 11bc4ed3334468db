/*
 * Holds an optional base URL that is null when not supplied.
 */
package com.bralanor.coregame.common

data class CommonConfig(
    val baseUrl: String? = null
)
