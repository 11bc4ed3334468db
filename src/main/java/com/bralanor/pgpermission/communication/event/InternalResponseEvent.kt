/*
 * Holds a reply keyed by uuid: nullable result, optional error code and message.
 */
package com.bralanor.pgpermission.communication.event

data class InternalResponseEvent(val uuid: String,
                                 val result: String?,
                                 val errorCode: String? = null,
                                 val errorMsg: String? = null)
