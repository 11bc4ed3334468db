/*
 * Pairs two Double amounts, both starting at 0.0 when omitted.
 */
package com.bralanor.coregame.common.model.webview.addcash

data class OfflineLimit(
    var totalDeposit: Double = 0.0,
    var limitRemaining: Double = 0.0
)
