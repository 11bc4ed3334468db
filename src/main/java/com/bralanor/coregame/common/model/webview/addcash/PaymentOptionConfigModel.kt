/*
 * Holds mutable display, selection and ordering settings for one option; every field has a
 * default, so Kotlin also generates a no-argument constructor.
 */
package com.bralanor.coregame.common.model.webview.addcash

data class PaymentOptionConfigModel (
    var key: String? = null,
    var displayName: String? = null,
    var checkForShowTile: Boolean = false,
    var showTileCount: Int = 0,
    var isSelectMenuRequired: Boolean = false,
    var defaultSelected: String? = null,
    var orderPresent: Boolean = false,
    var order: List<String>? = null,
    var selectName: String? = null
)
