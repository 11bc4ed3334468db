/*
 * Holds three mutable strings for one dialog's title, body and cta text.
 */
package com.bralanor.coregame.common.utility.permission.models

data class DialogContent(
    var titleText: String,
    var bodyText: String,
    var ctaText: String
)
