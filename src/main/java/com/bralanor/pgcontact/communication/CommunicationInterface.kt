package com.bralanor.pgcontact.communication

/**
 * Implementations use requestID to match each response to the request that started it.
 */
interface CommunicationInterface {

    /**
     * This Method is used for sending response to PG
     * @param status Boolean
     * @param payload Any?
     * @param code String?
     * @param message String?
     * @param requestID String
     */
    fun sendResponseEvent(status:Boolean, payload:Any?, code:String? = null, message:String? = null, requestID : String)
}
