/*
 * Holds three integer settings for retrying Unity asset downloads; none has a default.
 */
package com.bralanor.coregame.common.pc.models

data class UnityAssetDownloadRetryPolicy(
    val max_attempts: Int,
    val initial_attempts: Int,
    val duration: Int
)
