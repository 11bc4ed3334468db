/*
 * Declares the network calls of the payment flow. Each call returns an RxJava Observable that
 * either emits the decoded reply or ends with an error, and PaymentApiImpl in this package
 * implements it.
 */
package com.bralanor.pgpayment.network

import com.bralanor.pgpayment.model.cashfree.CFInitpayResponse
import com.bralanor.pgpayment.model.cashfree.CFProcessPaymentRequest
import com.bralanor.pgpayment.model.juspay.JuspayInitPayResponse
import com.bralanor.pgpayment.model.juspay.JuspayProcessPaymentRequest
import com.bralanor.pgpayment.model.juspay.JuspaySdkProcessPaymentRequest
import com.bralanor.pgpayment.model.phonepe.PhonePeInitPayResponse
import com.bralanor.pgpayment.model.phonepe.PhonePeProcessPaymentRequest
import com.bralanor.pgpayment.model.razorpay.RPInitpayResponse
import com.bralanor.pgpayment.model.razorpay.RPProcessPaymentRequest

import io.reactivex.Observable

import com.google.gson.JsonElement

/**
 * Has one init call and one process call per gateway. Init calls take an already-built JSON string
 * body and return a gateway-specific response. Process calls take a typed request, and all of them
 * return JsonElement.
 */
internal interface PaymentNetworkInterface {

    /**
     * In PaymentApiImpl, the userAgent argument is also stored for later calls, and a null or
     * empty value clears the stored one.
     */
    fun initPayCF(
        initiationPoint: String?,
        initiationUuid: String?,
        requestBody: String?,
        userAgent: String?
    ): Observable<CFInitpayResponse>

    fun initPayJuspayUPI(
        initiationPoint: String?,
        initiationUuid: String?,
        requestBody: String?,
        userAgent: String?
    ): Observable<JuspayInitPayResponse>

    fun initPayPhonePe(
        initiationPoint: String?,
        initiationUuid: String?,
        requestBody: String?,
        userAgent: String?
    ): Observable<PhonePeInitPayResponse>

    fun initPayRP(
        initiationPoint: String?,
        initiationUuid: String?,
        requestBody: String?,
        userAgent: String?
    ): Observable<RPInitpayResponse>

    /**
     * Process methods take no userAgent; PaymentApiImpl sends the one stored by the last init
     * call. widgetSource becomes a query parameter, and the request is serialized with Gson.
     */
    fun processPaymentCF(
        initiationPoint: String?,
        initiationUuid: String?,
        widgetSource: String?,
        request: CFProcessPaymentRequest?
    ): Observable<JsonElement>

    /**
     * Juspay has two process variants, an SDK one and a UPI one, each with its own request type,
     * while its init side has only the UPI method.
     */
    fun processPaymentJuspaySdk(
        initiationPoint: String?,
        initiationUuid: String?,
        widgetSource: String?,
        request: JuspaySdkProcessPaymentRequest?
    ): Observable<JsonElement>

    fun processPaymentJuspayUPI(
        initiationPoint: String?,
        initiationUuid: String?,
        widgetSource: String?,
        request: JuspayProcessPaymentRequest?
    ): Observable<JsonElement>

    fun processPaymentPhonePe(
        initiationPoint: String?,
        initiationUuid: String?,
        widgetSource: String?,
        request: PhonePeProcessPaymentRequest?
    ): Observable<JsonElement>

    fun processPaymentRP(
        initiationPoint: String?,
        initiationUuid: String?,
        widgetSource: String?,
        request: RPProcessPaymentRequest?
    ): Observable<JsonElement>
}
