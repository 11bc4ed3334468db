/*
 * Gson maps one x/y float point, mutable through var fields.
 */
package com.bralanor.coregame.common.pc.models

import com.google.gson.annotations.SerializedName

data class DiceCoordinate(
        @SerializedName("x")
        var x: Float,
        @SerializedName("y")
        var y: Float
)
