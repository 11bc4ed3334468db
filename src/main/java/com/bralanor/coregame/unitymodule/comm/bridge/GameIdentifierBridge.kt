package com.bralanor.coregame.unitymodule.comm.bridge

/** The game the Unity player runs now (1 = RC, 2 = carrom, others by game index). */
object GameIdentifierBridge {
    var GAME_IDENTIFIER: Int = 0

    fun getGameIdentifier(): Int = GAME_IDENTIFIER
}
