/*
 * Holds update configuration values: nullable strings, plus a nullable list of version strings.
 */
package com.bralanor.coregame.common.model.unity

/**
 * It carries no key annotations, so any reflective mapper matches these exact property names.
 */
data class UpdateConfigModel(
        var apkUrl: String? = null,
        var maxVersion: String? = null,
        var minAllowedVersion: String? = null,
        var minVersion: String? = null,
        var updatePoint1: String? = null,
        var updatePoint2: String? = null,
        var updatePoint3: String? = null,
        var updatePoint4: String? = null,
        var updateTips: String? = null,
        var versionName: String? = null,
        var forceUpdateVersions: List<String>?=null
)
