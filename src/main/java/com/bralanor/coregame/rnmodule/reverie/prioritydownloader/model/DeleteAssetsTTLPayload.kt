/*
 * Pairs a root folder path with a ttlInMillis value, which defaults to 0 when omitted.
 */
package com.bralanor.coregame.rnmodule.reverie.prioritydownloader.model

data class DeleteAssetsTTLPayload(
  val rootFolder: String,
  val ttlInMillis: Long = 0
)
