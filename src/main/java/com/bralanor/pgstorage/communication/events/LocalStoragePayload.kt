/*
 * Describes a local file request: an action plus optional path, name and content.
 */
package com.bralanor.pgstorage.communication.events

data class LocalStoragePayload(
    val action: String,
    val filePath: String? = "",
    val fileName: String? = "",
    val content: String? = ""
)
