/*
 * Declares how a payment result, delivered as a Single, is reported back under its request id.
 */
package com.bralanor.pgpayment.comm.external

import io.reactivex.Single

interface CommunicationInterface {
    fun sendResponseEvent(requestId: String, result: Single<Any>, errorCode:Int?=null, errorMsg:String?=null)
}
