/*
 * Holds a ticket id, two integer amounts and the instalment and offline flags.
 */
package com.bralanor.coregame.common.model.webview

data class RoyalEntryDataModel(

        var ticketId: String,
        var ticketAmount: Int,
        var isInstallment: Boolean,
        var isOffline: Boolean,
        var payableAmount: Int
)
