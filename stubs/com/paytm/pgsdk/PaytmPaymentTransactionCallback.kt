// Stand-in for Paytm's all-in-one SDK (not served here): where transaction answers go.
package com.paytm.pgsdk

import android.os.Bundle

interface PaytmPaymentTransactionCallback {
    fun networkNotAvailable()
    fun onErrorLoadingWebPage(iniErrorCode: Int, inErrorMessage: String, inFailingUrl: String)
    fun onErrorProceed(errorMsg: String)
    fun onTransactionCancel(error: String, data: Bundle?)
    fun onTransactionResponse(data: Bundle?)
    fun someUIErrorOccurred(errorMsg: String)
}
