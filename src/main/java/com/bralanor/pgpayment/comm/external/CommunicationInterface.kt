package com.bralanor.pgpayment.comm.external

import io.reactivex.Single as ResultSingle

interface CommunicationInterface {
    /**
     * Delivers the result asynchronously to whoever sent the request registered under requestId.
     */
    fun sendResponseEvent(requestId: String, result: ResultSingle<Any>, errorCode:Int?=null, errorMsg:String?=null)
}
