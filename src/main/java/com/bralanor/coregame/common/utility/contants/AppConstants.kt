package com.bralanor.coregame.common.utility.contants

/** Process-wide values shared between modules. */
object AppConstants {
    /** When the EDS connection started (ms), or -1 once the first-message timing has been sent. */
    var edsConnectionStartTime: Long = 0L
}
