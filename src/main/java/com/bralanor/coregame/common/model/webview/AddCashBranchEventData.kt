/*
 * Carries whether a deposit is the first one, plus its amount as text.
 */
package com.bralanor.coregame.common.model.webview

data class AddCashBranchEventData(
    val isFirstDeposit: Boolean,
    val depositAmount: String
)
