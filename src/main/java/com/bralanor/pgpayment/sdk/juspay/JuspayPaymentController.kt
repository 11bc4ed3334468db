/*
 * Runs one payment through an SDK container screen followed by a server confirmation call, and
 * hands the outcome back as a single JSON result. initiatePayment stores the Single's emitter and
 * calls initPay, which parses the payment data into a StartJuspayPaymentRequest, fills the shared
 * transactionData, builds a launch payload and starts JuspayContainerActivity. The controller then
 * listens on the RxBusJuspay bus, and a process or cancel event leads to onJuspayResponse, which
 * posts a process-payment request through the network interface. Results go through
 * emitPaymentResult, which completes the stored emitter, then clears the subscriptions,
 * transactionData and pending flag and resets the bus.
 */
package com.bralanor.pgpayment.sdk.juspay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.bralanor.pgpayment.comm.internal.RxBusData
import com.bralanor.pgpayment.comm.internal.RxBusJuspay
import com.bralanor.pgpayment.manager.JuspayManager
import com.bralanor.pgpayment.model.InitiatePaymentDataModel
import com.bralanor.pgpayment.model.PaymentResultDataModel
import com.bralanor.pgpayment.model.ProcessPaymentResponse
import com.bralanor.pgpayment.model.UpiAppEntity
import com.bralanor.pgpayment.model.juspay.JuspaySdkProcessPaymentRequest
import com.bralanor.pgpayment.model.juspay.StartJuspayPaymentRequest
import com.bralanor.pgpayment.model.juspay.TransactionData
import com.bralanor.pgpayment.network.ApiConfig
import com.bralanor.pgpayment.network.PaymentApiImpl
import com.bralanor.pgpayment.network.PaymentNetworkInterface
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpayment.sdk.PaymentController
import com.bralanor.pgpayment.ui.JuspayContainerActivity
import com.bralanor.pgpayment.util.PaymentUtils
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleEmitter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonElement

import com.google.gson.reflect.TypeToken

import java.lang.ref.WeakReference
import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the activity weakly; construction throws if the activity is already gone, because the
 * network client is built from it in init.
 */
internal class JuspayPaymentController(
    val activityWeakReference: WeakReference<Activity?>,
    private val paymentConfig: PaymentConfig
) : PaymentController {

    /**
     * Replaced with a fresh instance at the start of each initPay; subscriptions from the bus and
     * the network call are added here so one dispose ends them together.
     */
    private var paymentCompositeDisposable = CompositeDisposable()
    /**
     * Set by initiatePayment and nulled after a result is emitted; a non-null, undisposed value
     * means a subscriber is still waiting for this payment.
     */
    private var resultDataModelSingleEmitter: SingleEmitter<JsonObject>? = null
    private var startJuspayPaymentRequest: StartJuspayPaymentRequest? = null
    private var paymentNetworkInterface: PaymentNetworkInterface? = null
    private var initiationPt: String? = null
    private var journeyID: String? = null
    private var initiateJuspayPayload: JSONObject? = null
    /**
     * Event ids compared against RxBusData.eventId in the bus observer.
     */
    private val PROCESS = 2
    private val USER_CANCELLED = 4
    /**
     * Per-payment state filled by initPay and the observers and read by emitPaymentResult; swapped
     * for a new instance after every result.
     */
    private var transactionData: TransactionData = TransactionData()
    /**
     * True only when the server's errorCode is PAYMENT_PENDING; it forces the fixed error message
     * in emitPaymentResult and is reset afterwards.
     */
    private var isPendingState = false

    init {
        val activity: Activity? = activityWeakReference.get()
        activity?.let {
            paymentNetworkInterface = PaymentApiImpl(it, ApiConfig(paymentConfig.headerMap, paymentConfig.baseUrl))
        } ?: run {
            throw RuntimeException("Activity context is required for Payment controller")
        }
        // The initiate payload is built once per controller; setJuspayConfigData later adds config
        // fields to it before each payment.
        initiateHyperSdk()
    }

    /**
     * Always succeeds with true, even when the activity is gone and JuspayManager is not called.
     */
    override fun initSdk(): Single<Boolean> {
        activityWeakReference.get()?.applicationContext?.let {
            JuspayManager.initJuspay(it, paymentConfig)
        }
        return Single.just(true)
    }

    override fun initWalletSdk(walletName: String?): Single<Boolean> {
        return Single.just(true)
    }

    /**
     * This controller does not serve UPI listing or cancellation; each of these three calls
     * returns a Single that only errors.
     */
    override fun fetchSupportedUpiApps(): Single<Boolean> {
        return Single.create {
            it.onError(RuntimeException("method called on wrong controller"))
        }
    }

    override fun getSupportedUpiApps(): Single<List<UpiAppEntity>> {
        return Single.create {
            it.onError(RuntimeException("method called on wrong controller"))
        }
    }

    override fun cancelPayment(): Single<Boolean> {
        return Single.create {
            it.onError(RuntimeException("method called on wrong controller"))
        }
    }

    /**
     * Nothing runs until subscription; the emitter is stored before initPay so failures found
     * synchronously inside initPay still reach this subscriber.
     */
    override fun initiatePayment(initiatePaymentDataModel: InitiatePaymentDataModel): Single<JsonObject> {
        return Single.create { resultEmitter ->
            resultDataModelSingleEmitter = resultEmitter
            initPay(initiatePaymentDataModel)
        }
    }

    override fun handleUpiResponse(upiResponse: JSONObject?) {
    }

    private fun initPay(initiatePaymentDataModel: InitiatePaymentDataModel?) {

        paymentCompositeDisposable.dispose()
        paymentCompositeDisposable = CompositeDisposable()
        val paymentData = initiatePaymentDataModel?.paymentData
        // Gson gives null rather than throwing for a null or empty string, which the null check
        // below turns into the "empty" failure.
        startJuspayPaymentRequest = try {
            Gson()
                .fromJson(paymentData, StartJuspayPaymentRequest::class.java)
        } catch (e: JsonParseException) {
            transactionData.errorMessage = "Could not parse Payment Data"
            emitPaymentResult(false)
            return
        }
        // Runs before the null check, so config fields are written to the initiate payload even
        // when the payment data is unusable.
        setJuspayConfigData()

        // Both header values are sent later with the process-payment call.
        initiationPt =
            startJuspayPaymentRequest?.paymentData?.initPaymentHttpRequestData?.headers?.initiationPoint
        journeyID =
            startJuspayPaymentRequest?.paymentData?.initPaymentHttpRequestData?.headers?.initiationUUID?.toString()

        initiatePaymentDataModel?.let {
            transactionData.paymentType = it.paymentType
        }
        if(startJuspayPaymentRequest == null || startJuspayPaymentRequest?.paymentData == null){
            transactionData.errorMessage = "Payment Data String was empty"
            emitPaymentResult(false)
            return
        }
        try {
            val paymentData = startJuspayPaymentRequest?.paymentData
            transactionData.paymentData = paymentData
            transactionData.orderId = startJuspayPaymentRequest?.orderId
            transactionData.orderAmount = paymentData?.amount
            transactionData.transactionId = startJuspayPaymentRequest?.transactionId?.toLong()!!
            transactionData.currency = "INR"
            transactionData.typeId = getParamFromURL(startJuspayPaymentRequest?.returnUrl, "type_id")

        } catch (e: JsonParseException) {
            transactionData.errorMessage = "Could not parse Payment Data"
            emitPaymentResult(false)
            return
        }

        // Any error message already present on transactionData ends the payment before the
        // container screen is launched.
        if (!TextUtils.isEmpty(transactionData.errorMessage)) {
            emitPaymentResult(false)
            return
        }
        startJuspaySdk(startJuspayPaymentRequest!!)
    }

    fun startJuspaySdk(startJuspayPaymentRequest: StartJuspayPaymentRequest) {
        // Launching only makes sense while a subscriber can still receive the outcome; a disposed
        // emitter means nobody is listening.
        if (resultDataModelSingleEmitter == null || resultDataModelSingleEmitter!!.isDisposed()) {
            transactionData.errorMessage = "Failed post initpay Response "
            emitPaymentResult(false)
            return
        }
        startJuspayTransaction(createJuspayPayload())
    }

    /**
     * Payload holds a fresh random requestId, the service name, action "initiate", the user id and
     * the app's package name; it is stored even if a put fails.
     */
    private fun initiateHyperSdk() {
        activityWeakReference.get()?.let {
            val initiateJuspayPayload = JSONObject()
            try {
                initiateJuspayPayload.put("requestId", UUID.randomUUID().toString())
                initiateJuspayPayload.put("service", "in.juspay.hyperapi")
                val innerPayload = JSONObject()
                innerPayload.put("action", "initiate")
                innerPayload.put("customerId", paymentConfig.userId)
                innerPayload.put("package_name", it.packageName)
                initiateJuspayPayload.put("payload", innerPayload)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            this.initiateJuspayPayload = initiateJuspayPayload
        }
    }

    private fun startJuspayTransaction(obj: JSONObject) {
        // Without a parsed request nothing is launched and no listener is attached.
        startJuspayPaymentRequest ?: return
        try {
            // The JSON travels to the container as a string extra named "payload"; if the activity
            // is gone no screen starts, but the bus listener below is still attached.
            activityWeakReference.get()?.let {
                val intent = Intent(it, JuspayContainerActivity::class.java)
                intent.putExtra("payload", obj.toString())
                it.startActivity(intent)
            }
            initiateJuspayPayload?.let {
                setupRxListeners()
            }

        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * Work is observed on the main thread, so onNext runs there; onSubscribe adds the subscription
     * to the payment's composite so it ends with the payment.
     */
    private fun setupRxListeners() {
        RxBusJuspay.getInstance().listenResult()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(getResultObserver())
    }

    private fun getResultObserver(): Observer<RxBusData> {
        return object : Observer<RxBusData> {
            override fun onSubscribe(d: Disposable) {
                paymentCompositeDisposable.add(d)
            }

            override fun onNext(rxItem: RxBusData) {
                Log.d("Acr", "Bus received Payment impl $rxItem")
                if (rxItem.eventId == PROCESS) {
                    // UPI transactions are not finished through this listener
                    if (rxItem.jsonObject.optString("action") != "upiTxn") {
                        // A back press reported inside "realtime" marks the payment cancelled, yet
                        // the server is still asked for the final status.
                        rxItem.jsonObject.optJSONObject("realtime")?.let { realTime ->
                            if (realTime.optBoolean("backPressed"))
                                transactionData.isCancelled = true
                        }
                        onJuspayResponse()
                    }
                } else if (rxItem.eventId == USER_CANCELLED) {
                    // A cancel event still goes through server confirmation; only the error
                    // message is changed later in emitPaymentResult.
                    transactionData.isCancelled = true
                    onJuspayResponse()
                }
            }

            /**
             * Bus errors are dropped, so no result is emitted on that path.
             */
            override fun onError(e: Throwable) {
                return
            }

            override fun onComplete() {

            }

        }
    }

    private fun cancelCheckout(obj: String?) {
        val bundle = Bundle()
        bundle.putString("txMsg", obj)
        bundle.putString("txStatus", obj)
    }

    fun onJuspayResponse() {
        // Server confirmation needs both a waiting subscriber and a live activity; otherwise the
        // payment ends as a failure right away.
        if (resultDataModelSingleEmitter != null && activityWeakReference.get() != null) {

            val juspaySdkProcessPaymentRequestBuilder = JuspaySdkProcessPaymentRequest.Builder()
            val juspaySdkProcessPaymentRequest: JuspaySdkProcessPaymentRequest =
                juspaySdkProcessPaymentRequestBuilder.orderId(transactionData.orderId)
                    .typeId(transactionData.typeId).transactionId(transactionData.transactionId)
                    .userId(paymentConfig.userId)
                    .amount(transactionData.orderAmount.toInt())
                    .source(transactionData.paymentData.gatewayName + paymentConfig.sourceSuffix)
                    .currency(transactionData.currency).build()
            processPayment(juspaySdkProcessPaymentRequest)
        } else {
            transactionData.errorMessage = "Exception post checkout"
            emitPaymentResult(false)
        }
    }

    private fun processPayment(request: JuspaySdkProcessPaymentRequest) {
        // When the network interface is null nothing is subscribed and no result reaches the
        // caller.
        val processPaymentResultObserverObservable: Observable<JsonElement>? =
            paymentNetworkInterface?.processPaymentJuspaySdk(
                initiationPt, journeyID, transactionData.paymentData?.addCashSource, request
            )
        processPaymentResultObserverObservable?.subscribe(ProcessPaymentResultObserver())
    }

    /**
     * Inner class so it can write the controller's transactionData and pending flag and call
     * emitPaymentResult.
     */
    inner class ProcessPaymentResultObserver : Observer<JsonElement> {

        override fun onSubscribe(d: Disposable) {
            paymentCompositeDisposable.add(d)
        }

        override fun onError(e: Throwable) {
            // The thrown message is appended, so a failure with message "timeout" reads "Process
            // Payment API failure - timeout".
            transactionData.errorMessage = "Process Payment API failure - " + e.message
            emitPaymentResult(false)
        }

        override fun onComplete() {

        }

        override fun onNext(value: JsonElement) {
            val type =
                object : TypeToken<ProcessPaymentResponse>() {}.type

            // The parsed response decides success and pending state, while the raw JSON element is
            // what gets stored as the response text.
            val processPaymentResponse: ProcessPaymentResponse? =
                Gson().fromJson<ProcessPaymentResponse>(
                    value,
                    type
                ) as ProcessPaymentResponse?
            isPendingState = processPaymentResponse?.errorCode == "PAYMENT_PENDING"

            // A pending payment is reported without the server's error message
            if (isPendingState) {
                try {
                    // The JSON is changed in place before it is serialized below, so this step
                    // must stay ahead of the toJson call; a non-object value throws here and is
                    // only logged.
                    val obj = value.asJsonObject
                    obj.addProperty("errorMessage", null as String?)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The stored response is the server JSON as a string, with the pending edit applied.
            transactionData.response = Gson().toJson(value)
            if (processPaymentResponse?.isSuccess == true) {
                emitPaymentResult(true)
            } else {
                emitPaymentResult(false)
            }

        }
    }

    private fun emitPaymentResult(
        isSuccess: Boolean
    ) {
        // Cancelled or pending payments always carry this fixed error message, whatever isSuccess
        // is and whatever message was set before.
        if (transactionData.isCancelled || isPendingState) {
            transactionData.errorMessage = "ERR_CHECKOUT_TIMEOUT"
        }
        val paymentResultDataModel = PaymentResultDataModel(
            transactionData.orderId,
            transactionData.errorMessage,
            transactionData.response,
            isSuccess
        )
        val paymentDataJsonObject: JsonObject? =
            PaymentUtils.covertPaymentResultToJsonObj(paymentResultDataModel)

        // The Single only ever succeeds, and a failure is carried inside the JSON as isSuccess
        // false. A null conversion still completes the Single with an empty JsonObject. Nothing
        // is emitted once the emitter is nulled or disposed.
        if (resultDataModelSingleEmitter != null && !resultDataModelSingleEmitter!!.isDisposed()) {
            if (paymentDataJsonObject != null) {
                resultDataModelSingleEmitter!!.onSuccess(paymentDataJsonObject)
            } else {
                resultDataModelSingleEmitter!!.onSuccess(JsonObject())
            }
        }
        // Runs after the emitter is used, so it is nulled only once the outcome has been
        // delivered; later calls then skip the emit but still reset.
        disposePaymentDisposable()
        Log.d("Acr", "Juspay full reset")
        // Called on every pass through this method, after local state has been cleared.
        RxBusJuspay.getInstance().fullReset()
    }

    private fun disposePaymentDisposable() {
        try {
            // The composite is not recreated here; any subscription added to it before the next
            // initPay is disposed at once, as RxJava does for a disposed CompositeDisposable.
            paymentCompositeDisposable.dispose()
            resultDataModelSingleEmitter = null
            // A new TransactionData drops the previous order id, error message and cancel flag
            // before the next payment.
            transactionData = TransactionData()
            isPendingState = false
            Log.d("Acr", "Juspay Disposed")
        } catch (ignored: Exception) {

        }
    }

    private fun setJuspayConfigData() {
        // getJSONObject throws if "payload" is missing, but the payload built in initiateHyperSdk
        // always contains it; on Android org.json, a null config value removes that key instead of
        // storing null.
        val juspayPayload = initiateJuspayPayload?.getJSONObject("payload")
        juspayPayload?.put("merchant_id", paymentConfig.juspayConfig?.merchantId)
        juspayPayload?.put("client_id", paymentConfig.juspayConfig?.clientId)
        juspayPayload?.put("environment", paymentConfig.juspayConfig?.environment)
    }

    /**
     * Each call creates a new requestId; endUrls holds the end URL without its query, and only the
     * three known actions add an "action" key and their specific fields.
     */
    private fun createJuspayPayload(): JSONObject {
        val payload = JSONObject()
        var endUrl = ""
        val endUrlsArray = JSONArray()
        val innerPayload = JSONObject()
        endUrl = getReturnUrlWithoutQuery(startJuspayPaymentRequest?.endUrl)
        endUrlsArray.put(endUrl)
        payload.put("requestId", UUID.randomUUID().toString())
        payload.put("service", "in.juspay.hyperapi")
        innerPayload.put("endUrls", endUrlsArray)
        innerPayload.put("orderId", startJuspayPaymentRequest?.orderId)
        innerPayload.put("showLoader", true)
        when (startJuspayPaymentRequest?.action) {
            "startJuspaySafe" -> {
                innerPayload.put("action", startJuspayPaymentRequest?.action)
                innerPayload.put("amount", startJuspayPaymentRequest?.paymentData?.amount)
                innerPayload.put("url", startJuspayPaymentRequest?.paymentLink)
            }
            "nbTxn" -> {
                innerPayload.put("action", startJuspayPaymentRequest?.action)
                innerPayload.put("clientAuthToken", startJuspayPaymentRequest?.clientAuthToken)
                innerPayload.put("paymentMethod", startJuspayPaymentRequest?.paymentMethod)
            }
            "cardTxn" -> {
                innerPayload.put("action", startJuspayPaymentRequest?.action)
                innerPayload.put("clientAuthToken", startJuspayPaymentRequest?.clientAuthToken)
                innerPayload.put("cardNumber", startJuspayPaymentRequest?.cardNumber)
                // Expiry month and year are sent as strings, and null values leave the keys out.
                innerPayload.put("cardExpMonth", startJuspayPaymentRequest?.cardExpMonth?.toString())
                innerPayload.put("cardExpYear", startJuspayPaymentRequest?.cardExpYear?.toString())
                innerPayload.put(
                    "cardSecurityCode",
                    startJuspayPaymentRequest?.cardSecurityCode
                )
                innerPayload.put("saveToLocker", false)
            }
        }
        payload.put("payload", innerPayload)
        return payload
    }

    private fun getReturnUrlWithoutQuery(url: String?): String {
        url ?: return ""
        return try {
            val arr = url.split("?")
            arr[0]
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Uri.getQueryParameter returns the first decoded value for the name, or null when the name is
     * absent.
     */
    private fun getParamFromURL(url: String?, paramName: String?): String? {
        url ?: return null
        val uri = Uri.parse(url)
        return uri.getQueryParameter(paramName)
    }

}
