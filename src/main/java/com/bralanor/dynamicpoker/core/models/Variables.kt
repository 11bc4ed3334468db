/*
 * Carries channel settings where only channelId is required. clientInitiation defaults to
 * "GAMETABLE", initiationPoint to 99, firstTime to false, and the three ids to null.
 */
package com.bralanor.dynamicpoker.core.models

import androidx.annotation.Keep

@Keep
data class Variables(val channelId:Int,
                     val clientInitiation:String = "GAMETABLE",
                     val firstTime:Boolean = false,
                     val initiationPoint:Int = 99,
                     val joinFee:Int? = null,
                     val templateId:Int? = null,
                     val tournamentId:Int? = null){

}
