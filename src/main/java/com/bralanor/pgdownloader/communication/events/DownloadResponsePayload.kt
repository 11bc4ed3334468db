/*
 * Reports an outcome: success flag, untyped result, optional error code and message.
 */
package com.bralanor.pgdownloader.communication.events

data class DownloadResponsePayload(
    val isSuccess: Boolean,
    val res: Any?,
    val errorCode:String?=null,
    val errorMsg:String?=null
)
