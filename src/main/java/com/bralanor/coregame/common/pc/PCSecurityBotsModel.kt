/*
 * Mutable pair of a validity flag and an action string.
 */
package com.bralanor.coregame.common.pc

data class PCSecurityBotsModel(
    var valid: Boolean,
    var action: String
)
