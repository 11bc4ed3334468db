/*
 * Holds six add-cash string settings; each is a mutable var defaulting to null when not supplied.
 */
package com.bralanor.coregame.common.model.webview.addcash

data class AddCashZkApiUrls(
    var addCash: String? = null,
    var taxonomy: String? = null,
    var apis: String? = null,
    var learnMore: String? = null,
    var termsAndConditions: String? = null,
    var overlayWebviewPage: String? = null
)
