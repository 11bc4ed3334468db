/*
 * Plain value holder mirroring the sendResponseEvent arguments, with both error fields defaulting
 * to null.
 */
package com.bralanor.pglocation.communication.events

data class InternalLocationResponse (
         val isSuccess: Boolean,
         val res: Any?,
         val errorCode: String? = null,
         val errorMsg: String? = null,
         val requestID: String
)
