/*
 * Names the downloader module and its download, load and unzip events as strings.
 */
package com.bralanor.pgdownloader.util

object EventType {
    const val MODULENAME : String = "downloader"
    const val EVENT_DOWNLOAD : String = "download"
    const val EVENT_LOAD : String = "load"
    const val EVENT_UNZIP : String = "unzip"
}
