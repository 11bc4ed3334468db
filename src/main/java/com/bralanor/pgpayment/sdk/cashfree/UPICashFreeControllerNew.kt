/*
 * Runs one UPI intent payment through the Cashfree SDK and the app's payment backend, and reports
 * a single JSON result through an RxJava Single. initiatePayment stores the emitter, and initPay
 * tags the payload and calls the init-pay API. InitPayResultObserver then records the order data
 * and session id and starts the SDK checkout. SDK callbacks, handleUpiResponse and cancelPayment
 * all feed onCFCheckoutResponse, which builds a process-payment request whose answer
 * ProcessPaymentResultObserver turns into the result. emitPaymentResult resets the shared
 * per-payment state, so the controller can take another payment. Installed UPI apps are looked up
 * separately into supportedApps.
 */
package com.bralanor.pgpayment.sdk.cashfree

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.CFCorePaymentGatewayService
import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.base.CFPayment
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.exception.CFException
import com.cashfree.pg.core.api.upi.CFUPI
import com.cashfree.pg.core.api.upi.CFUPIPayment
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.utils.CFUPIApp
import com.cashfree.pg.core.api.utils.CFUPIUtil
import com.bralanor.pgpayment.mapper.common.UpiAppEntityMapper
import com.bralanor.pgpayment.model.InitiatePaymentDataModel
import com.bralanor.pgpayment.model.PaymentData
import com.bralanor.pgpayment.model.PaymentResultDataModel
import com.bralanor.pgpayment.model.ProcessPaymentResponse
import com.bralanor.pgpayment.model.SdkUpiApp
import com.bralanor.pgpayment.model.UpiAppEntity
import com.bralanor.pgpayment.model.UpiTransactionData
import com.bralanor.pgpayment.model.cashfree.CFInitpayResponse
import com.bralanor.pgpayment.model.cashfree.CFProcessPaymentRequest
import com.bralanor.pgpayment.network.ApiConfig
import com.bralanor.pgpayment.network.PaymentApiImpl
import com.bralanor.pgpayment.network.PaymentNetworkInterface
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpayment.sdk.PaymentController
import com.bralanor.pgpayment.util.PaymentUtils
import com.google.gson.JsonParseException

import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleEmitter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the Activity only weakly. Each SDK or network step checks that it is still alive and
 * quietly skips its work when it is gone.
 */
class UPICashFreeControllerNew(
    private val activityWeakReference: WeakReference<Activity>,
    private val paymentConfig: PaymentConfig
) : PaymentController, CFCheckoutResponseCallback, CFUPIUtil.UPIAppsCallback {

    private val TAG = "UpiCashfreeController"
    /**
     * Stays null if the Activity was already gone at construction. Every API call then becomes a
     * no-op through the safe calls.
     */
    private var paymentNetworkInterface: PaymentNetworkInterface? = null
    /**
     * Set for each payment in initiatePaymentLambda and cleared after a result. While it is null,
     * onCFCheckoutResponse ignores incoming callbacks.
     */
    private var resultDataModelSingleEmitter: SingleEmitter<JsonObject>? = null

    private val supportedApps: java.util.ArrayList<SdkUpiApp> = java.util.ArrayList()
    private val upiAppEntityMapper: UpiAppEntityMapper = UpiAppEntityMapper()
    /**
     * Collects per-payment data: order id, amount, mode, error message and backend response. It is
     * replaced with a fresh instance after each emitted result.
     */
    private var upiTransactionData: UpiTransactionData = UpiTransactionData()
    /**
     * A disposed CompositeDisposable immediately disposes anything added later, so initPay must
     * create a new one for each payment.
     */
    private var paymentCompositeDisposable: CompositeDisposable = CompositeDisposable()

    private var context: Context? = null
    /**
     * Filled from the init-pay response and passed to the SDK session in startCheckout.
     */
    private var paymentSessionId: String = ""
    private var cfEnvironment: CFSession.Environment = CFSession.Environment.PRODUCTION

    /**
     * Set by onUPIAppsFetched and read by getSupportedUpiApps to decide whether to wait.
     */
    private var upiAppsFetched = false
    /**
     * initiationPt and journeyID are read from the payload headers in initPay and forwarded to
     * both backend calls.
     */
    private var initiationPt: String? = null
    private var journeyID: String? = null
    /**
     * True when process-payment reports PAYMENT_PENDING. emitPaymentResult then replaces the error
     * message with ERR_CHECKOUT_TIMEOUT.
     */
    private var isPendingState: Boolean = false

    init {
        context = activityWeakReference.get()?.applicationContext

        activityWeakReference.get()?.let {
            paymentNetworkInterface = PaymentApiImpl(
                it,
                ApiConfig(paymentConfig.headerMap, paymentConfig.baseUrl)
            )
        }
        setEnvironment(paymentConfig.env)
    }

    /**
     * Builds a fake checkout response so that cancellation runs through the same process-payment
     * path as SDK callbacks. "CANCELLED" matches "Cancelled" ignoring case, so it is also treated
     * as a cancelled UPI request.
     */
    private fun cancelCheckout(failureMsg: String) {
        val jsonObject = JSONObject()
        jsonObject.put("txMsg", failureMsg)
        jsonObject.put("txStatus", failureMsg)
        onCFCheckoutResponse(jsonObject)
    }

    /**
     * Clearing the emitter makes late SDK callbacks be dropped by the guard in
     * onCFCheckoutResponse. Disposing the composite cancels in-flight API subscriptions.
     */
    private fun disposePaymentDisposable() {
        paymentCompositeDisposable.dispose()
        resultDataModelSingleEmitter = null
        upiTransactionData = UpiTransactionData()
        upiAppsFetched = false
        isPendingState = false
    }

    /**
     * Builds the result from upiTransactionData, sends it only if the emitter is still live, and
     * always resets state afterwards. If the JSON conversion returns null, an empty JsonObject is
     * sent instead.
     */
    private fun emitPaymentResult(isSuccess: Boolean) {
        Log.d(TAG, "emitPaymentResult :: $isSuccess")

        // For example, a txStatus of "Cancelled" or a PAYMENT_PENDING response reports
        // ERR_CHECKOUT_TIMEOUT, whatever error text was set before.
        if (upiTransactionData.isCancelled() || isPendingState)
            upiTransactionData.setErrorMessage("ERR_CHECKOUT_TIMEOUT")

        val paymentResultDataModel = PaymentResultDataModel(
            upiTransactionData.orderId,
            upiTransactionData.errorMessage, upiTransactionData.response, isSuccess
        )
        val paymentResultJson: JsonObject? = PaymentUtils.covertPaymentResultToJsonObj(paymentResultDataModel)

        if (resultDataModelSingleEmitter != null && !resultDataModelSingleEmitter!!.isDisposed) {
            if (paymentResultJson != null) {
                resultDataModelSingleEmitter!!.onSuccess(paymentResultJson)
            } else
                resultDataModelSingleEmitter!!.onSuccess(JsonObject())
        }

        disposePaymentDisposable()
    }

    /**
     * Runs when the Single from initiatePayment is subscribed, so each subscription starts a new
     * payment and replaces the stored emitter.
     */
    private fun initiatePaymentLambda(initiatePaymentDataModel: InitiatePaymentDataModel, resultDataModelSingleEmitter: SingleEmitter<JsonObject>) {
        this.resultDataModelSingleEmitter = resultDataModelSingleEmitter
        Log.d(TAG, "initiatePayment")
        initPay(initiatePaymentDataModel)
    }

    private fun initPay(initiatePaymentDataModel: InitiatePaymentDataModel?) {
        paymentCompositeDisposable = CompositeDisposable()
        // Clears the headers left from the previous payment, so a payload without them sends nulls
        // instead of stale values.
        initiationPt = null
        journeyID = null

        if (initiatePaymentDataModel != null) {
            Log.i(TAG, "InitPay initiatePaymentDataModel not null")
            val paymentDataString = initiatePaymentDataModel.paymentData
            var paymentDataJsonObjectModified: JSONObject
            var paymentDataJsonString: String? = paymentDataString
            try {
                // If the payload is not valid JSON, the outer catch leaves paymentDataJsonString
                // as the original text, which is then sent without the isCashFreeNewSdk flag.
                paymentDataJsonObjectModified = JSONObject(paymentDataString)
                paymentDataJsonObjectModified.put("isCashFreeNewSdk", true)
                paymentDataJsonString = paymentDataJsonObjectModified.toString()
                // A missing headers object or key only skips this block. initiationPt and
                // journeyID then stay null, and the modified payload is still sent.
                try {
                    Log.i(TAG, "InitPay paymentDataString is $paymentDataJsonString")
                    val initiationHeaders = paymentDataJsonObjectModified.getJSONObject("initPaymentHttpRequestData").getJSONObject("headers")
                    initiationPt = initiationHeaders.getString("X-FT-Initiation-Point")
                    journeyID = initiationHeaders.getString("X-FT-Initiation-UUID")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            upiTransactionData.setPaymentType(initiatePaymentDataModel.paymentType)

            // TextUtils.isEmpty treats both null and "" as empty.
            if (!TextUtils.isEmpty(paymentDataJsonString)) {
                try {
                    upiTransactionData.setPaymentData(Gson().fromJson(paymentDataJsonString, PaymentData::class.java))
                    if (upiTransactionData.paymentData != null) {
                        // If paymentNetworkInterface is null, nothing is subscribed and no error
                        // message is set, so no result is emitted for this payment.
                        paymentNetworkInterface?.initPayCF(initiationPt, journeyID, paymentDataJsonString, upiTransactionData.paymentData!!.userAgent)?.apply {
                            subscribe(InitPayResultObserver())
                        }
                        Log.i(TAG, "InitPay initiated")
                    } else
                        upiTransactionData.setErrorMessage("Empty Payment data")
                } catch (e: JsonParseException) {
                    upiTransactionData.setErrorMessage("Could not parse Payment Data")
                }

            } else {
                upiTransactionData.setErrorMessage("Payment Data String was empty")
            }
        } else {
            upiTransactionData.setErrorMessage("Initiate Payment Data null")

        }
        // Any error recorded above ends the payment right away. On the success path the result
        // comes later from the observers.
        if (!TextUtils.isEmpty(upiTransactionData.errorMessage))
            emitPaymentResult(false)
    }

    /**
     * Maps the SDK or synthetic response JSON onto CFProcessPaymentRequest by field name, then
     * adds the backend fields that the callback does not carry.
     */
    private fun onCFCheckoutResponse(bundle: JSONObject?) {
        if (resultDataModelSingleEmitter == null || activityWeakReference.get() == null) {
            return
        }

        if (bundle != null) {
            try {
                Log.i(TAG, "CashFreeResponse - $bundle")
                val serializer: Gson = Gson()
                val processPaymentRequest: CFProcessPaymentRequest? =
                    serializer.fromJson(bundle.toString(), com.bralanor.pgpayment.model.cashfree.CFProcessPaymentRequest::class.java)?.let {
                        it.apply {
                            // For example, txStatus "FAILED" with txMsg "U69::Collect Expired"
                            // counts as a cancelled request, while "FAILED" with any other message
                            // does not.
                            val isUPIrequestFailed: Boolean = !TextUtils.isEmpty(txStatus) &&
                                    (txStatus.equals("Cancelled", ignoreCase = true)
                                            ||
                                            (txStatus.equals("FAILED", ignoreCase = true)
                                                    && !TextUtils.isEmpty(txMsg)
                                                    && txMsg.equals("U69::Collect Expired", ignoreCase = true)))

                            if (isUPIrequestFailed) upiTransactionData.setCancelled(true)

                            type_id = "7"
                            // Source is the gateway name followed directly by the configured
                            // suffix.
                            source = upiTransactionData.paymentData!!.gatewayName + paymentConfig.sourceSuffix
                            widgetsource = upiTransactionData.paymentData!!.addCashSourceId
                            userId = paymentConfig.userId
                            // Values already in the callback take priority. onPaymentVerify
                            // supplies only orderId, so amount and mode come from the init-pay
                            // data saved in saveOrderData.
                            if (TextUtils.isEmpty(orderId))
                                orderId = upiTransactionData.orderId

                            if (TextUtils.isEmpty(orderAmount))
                                orderAmount = upiTransactionData.orderAmount

                            if (TextUtils.isEmpty(paymentMode))
                                paymentMode = upiTransactionData.paymentMode

                        }
                    }

                if (processPaymentRequest != null) {
                    processPayment(processPaymentRequest)
                } else {
                    upiTransactionData.setErrorMessage("Gson error - null process payment request")
                    emitPaymentResult(false)
                }
            } catch (e: JSONException) {
                upiTransactionData.setErrorMessage("Json Exception during CF checkout parsing -" + e.message)
                emitPaymentResult(false)
            }

        } else {
            upiTransactionData.setErrorMessage("Empty Bundle from CashFree")
            emitPaymentResult(false)
        }
    }

    /**
     * Sends the built request with the initiation headers and addCashSource. The reply is handled
     * by ProcessPaymentResultObserver, which ends the payment.
     */
    private fun processPayment(request: CFProcessPaymentRequest) {
        Log.d(TAG, "processPayment request :: $request")
        paymentNetworkInterface?.processPaymentCF(
            initiationPt,
            journeyID,
            upiTransactionData.paymentData!!.addCashSource,
            request
        )?.apply {
            subscribe(ProcessPaymentResultObserver())
        }
    }

    /**
     * Scans the name/value pairs case-insensitively and ignores unknown names. A repeated name
     * overwrites the earlier value, and an "orderId" entry replaces the order id taken from the
     * response field.
     */
    private fun saveOrderData(cfInitpayResponse: CFInitpayResponse) {
        for (gateway in cfInitpayResponse.gateways) {
            val name = gateway.name
            val value = gateway.value
            if (name.equals("orderId", ignoreCase = true)) {
                upiTransactionData.setOrderId(value)
            } else if (name.equals("paymentModes", ignoreCase = true)) {
                upiTransactionData.setPaymentMode(value)
            } else if (name.equals("orderAmount", ignoreCase = true)) {
                upiTransactionData.setOrderAmount(value)
            }
        }
    }

    /**
     * Only the exact string "prod" selects production. Any other value, including null, selects
     * sandbox.
     */
    private fun setEnvironment(cashFreeEnvironment: String?) {
        cfEnvironment = when (cashFreeEnvironment) {
            "prod" -> CFSession.Environment.PRODUCTION
            else -> CFSession.Environment.SANDBOX
        }
    }

    /**
     * Registers this controller as the checkout callback before doPayment, so SDK results come
     * back to onPaymentVerify or onPaymentFailure. If the Activity is gone, no payment starts and
     * no result is emitted.
     */
    private fun startCheckout() {
        try {
            Log.d(TAG, "cfEnvironment = $cfEnvironment, orderId = ${upiTransactionData.orderId}, upiAPP = ${upiTransactionData.paymentData!!.upiApp}")
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this)

            val cfSession: CFSession = CFSession.CFSessionBuilder()
                .setEnvironment(cfEnvironment)
                .setPaymentSessionID(paymentSessionId)
                .setOrderId(upiTransactionData.orderId)
                .build()

            // Intent mode, with the chosen upiApp value passed through setUPIID.
            val cfUPI = CFUPI.CFUPIBuilder()
                .setMode(CFUPI.Mode.INTENT)
                .setUPIID(upiTransactionData.paymentData!!.upiApp)
                .build()

            val cfPayment: CFPayment = CFUPIPayment.CFUPIPaymentBuilder()
                .setSession(cfSession)
                .setCfUPI(cfUPI)
                .build()

            cfPayment.setLoaderEnable(true)
            activityWeakReference.get()?.let { CFCorePaymentGatewayService.getInstance().doPayment(it, cfPayment) }
        } catch (exception: CFException) {
            exception.printStackTrace()
            upiTransactionData.setErrorMessage("CF checkout failure - " + exception.message)
            emitPaymentResult(false)
        }

    }

    /**
     * Marks the payment cancelled first, so any result carries ERR_CHECKOUT_TIMEOUT. The synthetic
     * response is sent only once init-pay has produced an order id; before that it returns false.
     */
    override fun cancelPayment(): Single<Boolean> {
        upiTransactionData.setCancelled(true)
        return if (upiTransactionData.orderId != null) {
            cancelCheckout("CANCELLED")
            Single.just(true)
        } else
            Single.just(false)
    }

    /**
     * Returns true at once. The list arrives asynchronously through onUPIAppsFetched.
     */
    override fun fetchSupportedUpiApps(): Single<Boolean> {
        activityWeakReference.get()?.let { CFUPIUtil.getInstalledUPIApps(it, this) }
        return Single.just(true)
    }

    /**
     * Blocks the calling thread for up to one second before answering. The flag is not checked
     * again, so the list may still be empty if the callback has not yet arrived.
     */
    override fun getSupportedUpiApps(): Single<List<UpiAppEntity>> {
        // Give the asynchronous UPI app lookup a moment before answering
        if (!upiAppsFetched) Thread.sleep(1000L)

        return Single.just(upiAppEntityMapper.mapListFromSdkApps(supportedApps))
    }

    /**
     * UPI results delivered from outside take the same path as the SDK callbacks.
     */
    override fun handleUpiResponse(bundle: JSONObject?) {
        Log.e(TAG, "UPI_RESPONSE $bundle")
        onCFCheckoutResponse(bundle)
    }

    override fun initSdk(): Single<Boolean> {
        return Single.just(true)
    }

    override fun initWalletSdk(clientId: String?): Single<Boolean> {
        return Single.just(true)
    }

    /**
     * Lazy: nothing happens until the returned Single is subscribed.
     */
    override fun initiatePayment(initiatePaymentDataModel: InitiatePaymentDataModel): Single<JsonObject> {
        return Single.create { resultEmitter ->
            initiatePaymentLambda(initiatePaymentDataModel, resultEmitter)
        }
    }

    /**
     * org.json's put removes the key when the value is null, so absent error fields are simply
     * missing from the response handed on.
     */
    override fun onPaymentFailure(cfErrorResponse: CFErrorResponse?, orderId: String?) {
        Log.d(TAG, "onPaymentFailure  $cfErrorResponse")
        val jsonObject = JSONObject()
        jsonObject.put("txStatus", cfErrorResponse?.status)
        jsonObject.put("txMsg", cfErrorResponse?.message)
        jsonObject.put("code", cfErrorResponse?.code)
        jsonObject.put("type", cfErrorResponse?.type)
        jsonObject.put("orderId", orderId)
        onCFCheckoutResponse(jsonObject)
    }

    /**
     * Carries only the order id. Whether the payment succeeded is decided by the process-payment
     * response.
     */
    override fun onPaymentVerify(orderId: String?) {
        Log.d(TAG, "onPaymentVerify $orderId")
        val jsonObject = JSONObject()
        jsonObject.put("orderId", orderId)
        onCFCheckoutResponse(jsonObject)
    }

    /**
     * Sets the flag, then replaces the shared list in place with display names resolved through
     * PaymentUtils.getAppName.
     */
    override fun onUPIAppsFetched(upiAppsList: ArrayList<CFUPIApp>?) {
        upiAppsFetched = true
        val supportedApps = supportedApps;

        val sdkUpiApps = java.util.ArrayList<SdkUpiApp>()
        if (upiAppsList != null) {
            for (app in upiAppsList)
                Log.d(TAG, "fetchSupportedUpiApps:: appName::  ${app.displayName}").also {
                    sdkUpiApps.add(SdkUpiApp(PaymentUtils.getAppName(app.appId, activityWeakReference.get()), app.appId))
                }
        }

        supportedApps.clear()
        supportedApps.addAll(sdkUpiApps)
    }

    /**
     * Adds its subscription to the per-payment composite, so disposePaymentDisposable can cancel
     * an init-pay call still in flight.
     */
    inner class InitPayResultObserver : Observer<CFInitpayResponse> {
        override fun onSubscribe(disposable: Disposable) {
            paymentCompositeDisposable.add(disposable)
        }

        override fun onNext(cfInitpayResponse: CFInitpayResponse) {
            Log.i(TAG, "InitPay Response came - activity -" + activityWeakReference.get()?.javaClass?.simpleName)
            // Proceeds only while the payment is still waiting for a result and the response has
            // gateway entries. Otherwise it ends the payment as failed.
            if (resultDataModelSingleEmitter != null && !resultDataModelSingleEmitter!!.isDisposed && cfInitpayResponse.gateways != null) {
                cfInitpayResponse.apply {
                    upiTransactionData.setOrderId(orderId)
                    this@UPICashFreeControllerNew.paymentSessionId = cfInitpayResponse.paymentSessionId
                }
                saveOrderData(cfInitpayResponse)

                Log.i(TAG, Gson().toJson(cfInitpayResponse))
                if (upiTransactionData.paymentData != null) {
                    startCheckout()
                } else {
                    upiTransactionData.setErrorMessage("PaymentData null post initipay response ")
                    emitPaymentResult(false)
                }
            } else {
                upiTransactionData.setErrorMessage("Failed post initpay Response ")
                emitPaymentResult(false)
            }
        }

        override fun onError(throwable: Throwable) {
            upiTransactionData.setErrorMessage("InitPay API failure - " + throwable.message)
            emitPaymentResult(false)
        }

        override fun onComplete() {}
    }

    /**
     * Turns the backend process-payment reply into the final result for the current payment.
     */
    inner class ProcessPaymentResultObserver : Observer<JsonElement> {
        override fun onSubscribe(disposable: Disposable) {
            paymentCompositeDisposable.add(disposable)
        }

        override fun onNext(jsonElement: JsonElement) {
            Log.d(TAG, "processPayment response :: $jsonElement")
            val paymentResponse: ProcessPaymentResponse? = Gson().fromJson(
                jsonElement,
                object : TypeToken<ProcessPaymentResponse?>() {}.type
            )
            Log.d(TAG, "paymentResponse :: $paymentResponse")
            // Any errorCode other than PAYMENT_PENDING, or an unparsable reply, clears the pending
            // state.
            isPendingState = paymentResponse?.errorCode == "PAYMENT_PENDING"
            if (isPendingState) {
                try {
                    // For a pending reply, errorMessage is set to JSON null in the stored
                    // response. The error text is supplied by emitPaymentResult instead.
                    jsonElement.asJsonObject.addProperty("errorMessage", null as String?)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            upiTransactionData.setResponse(Gson().toJson(jsonElement))

            // Success only when the reply parsed and its isSuccess flag is true.
            if (paymentResponse != null && paymentResponse.isSuccess)
                emitPaymentResult(true)
            else
                emitPaymentResult(false)
        }

        /**
         * A network or parsing failure of the call ends the payment with the exception message.
         */
        override fun onError(throwable: Throwable) {
            upiTransactionData.setErrorMessage("Process Payment API failure - " + throwable.message)
            emitPaymentResult(false)
        }

        override fun onComplete() {}

    }
}
