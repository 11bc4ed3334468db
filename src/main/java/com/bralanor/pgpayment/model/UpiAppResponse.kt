/*
 * Wraps a list of UpiAppEntity with a nullable flag that defaults to true.
 */
package com.bralanor.pgpayment.model

 data class UpiAppResponse(
     var userInstalledAppsList:List<UpiAppEntity>,
     var shouldShowNewUpi:Boolean? = true
 )
