/*
 * Holds shared string and integer constants: domain names, a numeric id for each game controller,
 * and two string keys.
 */
package com.bralanor.dynamic_rn.rncore

object RNConstants {
    //----------------------------- DOMAIN NAMES -------------------------//
    const val DOMAIN_NAME_CARROM_CIRCLE = "carrom"
    const val DOMAIN_NAME_PLAY_CIRCLE = "games-portal.example"
    const val DOMAIN_NAME_POKER_CIRCLE = "card-room.example"
    const val DOMAIN_NAME_RUMMY_CIRCLE = "card-table.example"
    const val DOMAIN_NAME_MY_11_CIRCLE = "fantasy-sports.example"

    //----------------------------- CONTROLLER CONSTANTS  ------------------//
    const val PLAY_CRICLE_CONTROLLER = 1
    /**
     * Controller ids run from 1 to 4 and are distinct, so each value selects a single controller.
     */
    const val MEC_CONTROLLER = 2
    const val CARROM_CONTROLLER = 3
    const val POKER_CONTROLLER = 4

    const val GAME_CONTROLLER_CONSTANT = "GAME_CONTROLLER_CONSTANT"
    const val LAUNCH_GAME_CONSTANT = "LAUNCH_GAME_CONSTANT"
}
