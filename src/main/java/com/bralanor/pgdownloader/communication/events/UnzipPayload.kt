/*
 * Pairs a source path string and a destination path string as one immutable value.
 */
package com.bralanor.pgdownloader.communication.events

data class UnzipPayload(
    val fileSource: String,
    val fileDest: String
)
