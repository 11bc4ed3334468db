/*
 * Cookie strings, a remember-me flag and a host, read from JSON.
 */
package com.bralanor.pgnetwork.communication.events

data class ParseCookiePayload(val cookieArray: Array<String>,
                              val isRememberMe: Boolean,
                              val host: String) {
}
