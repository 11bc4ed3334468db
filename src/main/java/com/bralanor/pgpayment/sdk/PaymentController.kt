/*
 * Declares the asynchronous payment operations a controller must offer; each returns an RxJava
 * Single except handleUpiResponse, which accepts a possibly null UPI result JSON and returns
 * nothing.
 */
package com.bralanor.pgpayment.sdk

import io.reactivex.Single
import com.bralanor.pgpayment.model.InitiatePaymentDataModel
import com.bralanor.pgpayment.model.UpiAppEntity
import com.google.gson.JsonObject
import org.json.JSONException
import org.json.JSONObject

interface PaymentController {
    fun initSdk(): Single<Boolean>
    fun fetchSupportedUpiApps(): Single<Boolean>

    @Throws(InterruptedException::class)
    fun getSupportedUpiApps(): Single<List<UpiAppEntity>>

    @Throws(JSONException::class)
    fun initiatePayment(initiatePaymentDataModel: InitiatePaymentDataModel): Single<JsonObject>

    fun handleUpiResponse(upiResponseJson: JSONObject?)
    fun initWalletSdk(mobileNumber: String?): Single<Boolean>

    @Throws(JSONException::class)
    fun cancelPayment(): Single<Boolean>
}
