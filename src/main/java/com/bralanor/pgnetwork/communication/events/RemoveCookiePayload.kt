/*
 * Optional data string, null by default and when the JSON omits it.
 */
package com.bralanor.pgnetwork.communication.events

data class RemoveCookiePayload(val data: String? = null)
