package com.bralanor.coregame.common.pc.models

/** The dice touch areas of a board, as the game sends them. */
class DicePointsModel : ArrayList<DicePointsModelItem>()
