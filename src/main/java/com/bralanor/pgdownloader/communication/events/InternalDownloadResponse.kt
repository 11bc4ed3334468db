/*
 * Holds a download request's outcome, keyed by requestID; errorCode and errorMsg default to null
 * when not given.
 */
package com.bralanor.pgdownloader.communication.events

data class InternalDownloadResponse(val isSuccess: Boolean,
                            val res: Any?,
                            val errorCode: String? = null,
                            val errorMsg: String? = null,
                            val requestID: String)
