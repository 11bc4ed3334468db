package com.bralanor.pgpayment.sdk

import io.reactivex.Single as AsyncResult
import com.bralanor.pgpayment.model.InitiatePaymentDataModel
import com.bralanor.pgpayment.model.UpiAppEntity
import com.google.gson.JsonObject
import org.json.JSONException
import org.json.JSONObject

interface PaymentController {
    fun initSdk(): AsyncResult<Boolean>
    fun fetchSupportedUpiApps(): AsyncResult<Boolean>

    /**
     * Declared to throw InterruptedException, so callers must handle interruption.
     */
    @Throws(InterruptedException::class)
    fun getSupportedUpiApps(): AsyncResult<List<UpiAppEntity>>

    @Throws(JSONException::class)
    fun initiatePayment(initiatePaymentDataModel: InitiatePaymentDataModel): AsyncResult<JsonObject>

    /**
     * Implementations must accept a null upiResponseJson.
     */
    fun handleUpiResponse(upiResponseJson: JSONObject?)
    /**
     * mobileNumber may be null.
     */
    fun initWalletSdk(mobileNumber: String?): AsyncResult<Boolean>

    @Throws(JSONException::class)
    fun cancelPayment(): AsyncResult<Boolean>
}
