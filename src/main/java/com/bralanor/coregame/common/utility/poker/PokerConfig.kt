/*
 * Bundles the context, user and session identifiers, download base URL and location values used to
 * launch poker.
 */
package com.bralanor.coregame.common.utility.poker

import android.content.Context

data class PokerConfig(
    val mContext: Context,
    val userId: Long = 0,
    val sessionId: String,
    val pokerDownloadUrl: String,
    val ipAddress: String,
    val geoLat: String,
    val geoLong: String,
    val geoLocState: String
)
