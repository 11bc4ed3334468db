package com.bralanor.coregame.common.pc.security

/** How serious a failed game-integrity check is; SecurityUtilities answers NONE when all checks pass. */
enum class GameSecurityPriorityEnum {
    NONE,
    HIGH
}
