package com.bralanor.coregame.unitymodule.comm.bridge

/**
 * Which game the Unity player runs (1 = RC, the lobby; 2 = carrom; other values are the casual
 * games' indexes). The launchers set it before starting Unity, and Unity reads it back.
 */
object GameIdentifierBridge {

    @JvmField
    var GAME_IDENTIFIER: Int = 1

    @JvmStatic
    fun getGameIdentifier(): Int = GAME_IDENTIFIER
}
