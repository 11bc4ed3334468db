/*
 * Host-side handlers for poker exit codes, table acks and vendor journey launches.
 */
package com.bralanor.dynamicpoker.core.communication

import org.json.JSONException

interface OnPokerCommunicateEventInterface {
    fun onExitCode(key:String,value:String)

    fun onTableAck(ackId:String)

    @Throws(JSONException::class)
    fun triggerVendorJourneys(key:String,value:String)
}
