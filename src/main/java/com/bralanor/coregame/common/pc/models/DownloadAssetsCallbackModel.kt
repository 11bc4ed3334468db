/*
 * Carries a game id, an integer status and error text that defaults to null.
 */
package com.bralanor.coregame.common.pc.models

data class DownloadAssetsCallbackModel(
    val gameId: Int,
    val error: String? = null,
    val status: Int
)
