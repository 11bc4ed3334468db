/*
 * Gson target for LoadSOEvent.parse: a file destination and library name.
 */
package com.bralanor.pgdownloader.communication.events

data class LoadSOPayload(val fileDest: String,
                         val libraryName: String)
