package com.bralanor.coregame.common.utility.eds

/** Told when a post-login EDS message names the tutorial zone to show (start and end). */
interface EDSMessageCallback {
    fun sendZoneMessage(start: String?, end: String?)
}
