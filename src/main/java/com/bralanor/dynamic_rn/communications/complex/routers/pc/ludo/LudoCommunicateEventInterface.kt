package com.bralanor.dynamic_rn.communications.complex.routers.pc.ludo

/**
 * What the Ludo web table's LudoInterface hands to its host screen.
 */
interface LudoCommunicateEventInterface {
    fun onAppLaunched(key: String, payload: String)
    fun onExitCode(key: String, payload: String)
}
