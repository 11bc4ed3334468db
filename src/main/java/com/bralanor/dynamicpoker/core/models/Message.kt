/*
 * Groups an amount string, an InfoAction and a message text into one value.
 */
package com.bralanor.dynamicpoker.core.models

import androidx.annotation.Keep

@Keep
data class Message(val amount:String,
                   val infoAction:InfoAction,
                   val infoMessage:String)
