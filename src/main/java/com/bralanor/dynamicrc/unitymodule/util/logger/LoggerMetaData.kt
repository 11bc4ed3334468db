/*
 * Holds the identifiers and timestamp that LoggerInfo joins into a log file name, with Gson JSON
 * keys.
 */
package com.bralanor.dynamicrc.unitymodule.util.logger

import com.google.gson.annotations.SerializedName

data class LoggerMetaData(val id:String,val userId:Int,@SerializedName("aa_id") val aaID:Long,@SerializedName("game_id") val gameID:Long,@SerializedName("tournament_id") val tournamentID:Long,
                          @SerializedName("timestamp") val timestamp:Long)
