/*
 * Gson maps DiceCoordinate points plus an index read from JSON key DiceIndex.
 */
package com.bralanor.coregame.common.pc.models

import com.google.gson.annotations.SerializedName

data class DicePointsModelItem(
    @SerializedName("diceCoordinates")
    var diceCoordinates: List<DiceCoordinate>,
    @SerializedName("DiceIndex")
    var diceIndex: Int
)
