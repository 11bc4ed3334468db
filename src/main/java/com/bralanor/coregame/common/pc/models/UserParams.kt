/*
 * Mutable holder for loginId, ssid, userId and userName; every field defaults to empty or zero, so
 * it can be built with no arguments.
 */
package com.bralanor.coregame.common.pc.models

data class UserParams(
        var loginId: String = "",
        var ssid: String = "",
        var userId: Long=0,
        var userName: String =""
)
