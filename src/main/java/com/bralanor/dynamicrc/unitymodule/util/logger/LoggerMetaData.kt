package com.bralanor.dynamicrc.unitymodule.util.logger

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field appears, in this order, in the name built by deriveLogfileName.
 */
data class LoggerMetaData(val id:String,val userId:Int,@c_2("aa_id") val aaID:Long,@c_2("game_id") val gameID:Long,@c_2("tournament_id") val tournamentID:Long,
                          @c_2("timestamp") val timestamp:Long)
