/*
 * Groups string tags, one for the network module type and one for each event kind, from API calls
 * to cookie and config changes.
 */
package com.bralanor.pgnetwork.utils

object NetworkEventType {

    /**
     * Being const val, these strings are inlined at every use site.
     */
    const val MODULETYPE = "network"
    const val APICALLEVENT = "api"
    const val SET_COMMON_CONFIG_EVENT = "setcommonconfig"
    const val PARSECOOKIEEVENT = "parsecookie"
    const val REMOVECOOKIEEVENT = "removecookie"
    const val SET_COOKIE_CONFIG_EVENT = "setcookieconfig"
    const val SET_COMMON_HEADER = "setcommonheader"
    const val REPLICATECOOKIEEVENT = "replicatecookie"
}
