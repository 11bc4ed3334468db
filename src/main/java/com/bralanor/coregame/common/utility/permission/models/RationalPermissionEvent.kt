/*
 * Immutable record of one rationale permission event, with value-based equals, hashCode and copy
 * generated.
 */
package com.bralanor.coregame.common.utility.permission.models

data class RationalPermissionEvent(
        val action: String,
        val permissionCode: String,
        val permissionName: String,
        val isNotNowClick: Boolean,
        val originId: String,
        val originalCallbackInfo: String,
        val metadata: String
)
