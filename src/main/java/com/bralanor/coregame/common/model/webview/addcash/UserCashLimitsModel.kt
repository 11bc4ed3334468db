/*
 * Groups a balance and a limit as Doubles, an Int status and an optional OfflineLimit.
 */
package com.bralanor.coregame.common.model.webview.addcash

data class UserCashLimitsModel(
        var balance: Double = 0.0,
        var addCashLimit: Double = 0.0,
        var kycStatus: Int = 0,
        var offlineLimit: OfflineLimit? = null
)
