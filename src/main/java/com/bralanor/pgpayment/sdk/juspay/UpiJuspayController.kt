/*
 * Runs one UPI payment from start to result and hands the outcome to a single RxJava Single.
 * initiatePayment stores the Single's emitter, and initPay calls the init-pay API.
 * InitPayResultObserver copies the order fields into upiTransactionData, and startJuspayUpiJourney
 * launches JuspayContainerActivity and listens on RxBusJuspay. Bus events call
 * onJuspayCheckoutResponse, which calls the process-payment API, and ProcessPaymentResultObserver
 * passes the outcome to emitPaymentResult. That method emits at most once, disposes every
 * subscription and replaces upiTransactionData with a fresh instance. The emitter,
 * upiTransactionData, initiationPt/journeyID and paymentCompositeDisposable are shared by all
 * these steps, so the callbacks only work while a subscription to initiatePayment is live.
 */
package com.bralanor.pgpayment.sdk.juspay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.bralanor.pgpayment.comm.internal.RxBusData
import com.bralanor.pgpayment.comm.internal.RxBusJuspay
import com.bralanor.pgpayment.manager.JuspayManager
import com.bralanor.pgpayment.mapper.common.UpiAppEntityMapper
import com.bralanor.pgpayment.model.InitiatePaymentDataModel
import com.bralanor.pgpayment.model.PaymentData
import com.bralanor.pgpayment.model.PaymentResultDataModel
import com.bralanor.pgpayment.model.ProcessPaymentResponse
import com.bralanor.pgpayment.model.SdkUpiApp
import com.bralanor.pgpayment.model.UpiAppEntity
import com.bralanor.pgpayment.model.UpiTransactionData
import com.bralanor.pgpayment.model.juspay.JuspayInitPayResponse
import com.bralanor.pgpayment.model.juspay.JuspayProcessPaymentRequest
import com.bralanor.pgpayment.network.ApiConfig
import com.bralanor.pgpayment.network.PaymentApiImpl
import com.bralanor.pgpayment.network.PaymentNetworkInterface
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpayment.sdk.PaymentController
import com.bralanor.pgpayment.ui.JuspayContainerActivity
import com.bralanor.pgpayment.util.PaymentUtils
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException

import io.reactivex.Observer
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.util.UUID

import com.google.gson.JsonObject

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Only one payment can be tracked at a time, because every step reads and writes the same instance
 * fields.
 */
class UpiJuspayController(private val activityWeakReference: WeakReference<Activity>, private val paymentConfig: PaymentConfig) :
    PaymentController {
    /**
     * Set when initiatePayment is subscribed and cleared in disposePaymentDisposable; while it is
     * null, checkout responses take the failure path and nothing is emitted.
     */
    private var resultDataModelSingleEmitter: SingleEmitter<JsonObject>? = null
    private var upiAppsEmitter: SingleEmitter<List<UpiAppEntity>>? = null
    /**
     * Built once in init and completed by setJuspayConfigData; startJuspayUpiJourney registers the
     * bus listener only when it is non-null.
     */
    private var initiateJuspayPayload: JSONObject? = null
    /**
     * Empty until fetchSupportedUpiApps has run with a live activity; getSupportedUpiApps maps
     * whatever the list holds at call time.
     */
    private var supportedApps: ArrayList<SdkUpiApp> = ArrayList()
    private val upiAppEntityMapper = UpiAppEntityMapper()
    /**
     * Replaced at the start of each initPay, because once a CompositeDisposable is disposed it
     * immediately disposes anything added to it.
     */
    private var paymentCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Holds the order, amounts and error text of the current payment; disposePaymentDisposable
     * swaps in a new instance, so the old data is gone after a result is emitted.
     */
    private var upiTransactionData: UpiTransactionData = UpiTransactionData()
    /**
     * Event ids compared with RxBusData.eventId in resultObserver.
     */
    private val PROCESS = 2
    private val USER_CANCELLED = 4
    /**
     * Both values are read from the payment data headers in initPay and passed to both the
     * init-pay and process-payment calls; they stay null if parsing fails.
     */
    private var initiationPt: String? = null
    private var journeyID: String? = null
    private val TAG = "UpiJuspayController"
    private var paymentNetworkInterface: PaymentNetworkInterface? = null
    /**
     * True only while the last process-payment response carried errorCode PAYMENT_PENDING; it
     * makes emitPaymentResult report ERR_CHECKOUT_TIMEOUT.
     */
    private var isPendingState: Boolean = false


    /**
     * initiateHyperSdk does nothing when the activity is already gone, so in that case the
     * constructor throws on the next check.
     */
    init {
        initiateHyperSdk()
        val activity = activityWeakReference.get()
        if (activity != null)
            paymentNetworkInterface = PaymentApiImpl(activity, ApiConfig(paymentConfig.headerMap, paymentConfig.baseUrl))
        else throw RuntimeException("Activity context is required for Payment controller")
    }

    /**
     * Does no setup and always reports true, whatever walletName is.
     */
    override fun initWalletSdk(walletName: String?): io.reactivex.Single<Boolean> {
        return io.reactivex.Single.just(true)
    }

    override fun getSupportedUpiApps(): io.reactivex.Single<List<UpiAppEntity>> {
        return io.reactivex.Single.just(upiAppEntityMapper.mapListFromSdkApps(supportedApps))
    }

    /**
     * setJuspayConfigData runs when this is called, not on subscribe, while initPay runs on each
     * subscription; a second subscription overwrites the stored emitter and restarts the flow.
     */
    override fun initiatePayment(initiatePaymentDataModel: InitiatePaymentDataModel):
            io.reactivex.Single<JsonObject> {
        setJuspayConfigData()
        val apiListener = SingleOnSubscribe<JsonObject> { resultDataModelSingleEmitter ->
            this.resultDataModelSingleEmitter = resultDataModelSingleEmitter
            initPay(initiatePaymentDataModel)
        }

        return io.reactivex.Single.create(apiListener)
    }

    /**
     * eventData is not read; the request is built entirely from upiTransactionData and
     * paymentConfig. toInt needs orderAmount to be a whole-number string such as "250", and that
     * value comes from the init-pay response.
     */
    fun onJuspayCheckoutResponse(eventData: Bundle?) {

        if (resultDataModelSingleEmitter != null && activityWeakReference.get() != null) {
            val upiTransactionData = upiTransactionData
            val processPaymentRequest = JuspayProcessPaymentRequest.Builder()
                .orderId(upiTransactionData.orderId).typeId(upiTransactionData.typeId)
                .transactionId(upiTransactionData.transactionId)
                .userId(paymentConfig.userId).amount(upiTransactionData.orderAmount.toInt())
                .source(this.upiTransactionData.paymentData.gatewayName + paymentConfig.sourceSuffix)
                .currency(upiTransactionData.currency).build()
            processPayment(processPaymentRequest)
        } else {
            // Reached when no payment is in flight or the activity was collected; the failure is
            // emitted only if an emitter still exists.
            upiTransactionData.errorMessage = ("Exception post checkout")
            emitPaymentResult(false)
        }
    }

    /**
     * Header parsing is attempted first and does not stop the flow: if one getString throws, the
     * values already read are kept and the API call can still go ahead with nulls.
     */
    private fun initPay(initiatePaymentDataModel: InitiatePaymentDataModel?) {
        paymentCompositeDisposable = CompositeDisposable()
        initiationPt = null
        journeyID = null
        var initiateData = ""
        if (initiatePaymentDataModel != null)
            initiateData = initiatePaymentDataModel.paymentData ?: ""

        try {
            val jsonObject = JSONObject(initiateData)
            val headers = jsonObject.getJSONObject("initPaymentHttpRequestData").getJSONObject("headers")
            initiationPt = headers.getString("X-FT-Initiation-Point")
            journeyID = headers.getString("X-FT-Initiation-UUID")
        } catch (e: Exception) {
            e.printStackTrace()
            sendEventForOrderCreationFail()
        }

        if (initiatePaymentDataModel != null) {
            val paymentType = initiatePaymentDataModel.paymentType
            upiTransactionData.setPaymentType(paymentType)
        }
        // An empty string fails in the header parse above and again here, so the failure is sent
        // once at the end with the message "Payment Data String was empty".
        if (!TextUtils.isEmpty(initiateData)) {
            try {
                upiTransactionData.paymentData = com.google.gson.Gson().fromJson(initiateData, PaymentData::class.java)
                val observable = paymentNetworkInterface?.initPayJuspayUPI(initiationPt, journeyID,
                    initiateData, upiTransactionData.paymentData.userAgent)
                // The subscription is asynchronous, so the errorMessage check below sees only
                // failures raised while parsing or subscribing; API errors arrive later in
                // InitPayResultObserver.
                observable?.subscribe(InitPayResultObserver())
            } catch (e: JsonParseException) {
                upiTransactionData.errorMessage = ("Could not parse Payment Data")
            }
        } else
            upiTransactionData.errorMessage = ("Payment Data String was empty")
        if (!TextUtils.isEmpty(upiTransactionData.errorMessage)) {
            sendEventForOrderCreationFail()
            emitPaymentResult(false)
        }
    }

    /**
     * Fills supportedApps synchronously and always returns true, even when the activity is gone
     * and nothing was queried.
     */
    override fun fetchSupportedUpiApps(): io.reactivex.Single<Boolean> {
        val activity = activityWeakReference.get()
        if (activity != null) getAvailableUpiApps(activity)
        return io.reactivex.Single.just(true)
    }

    /**
     * orderId is set only once the init-pay response arrives, so a cancel made before that returns
     * false and changes nothing but the flag.
     */
    override fun cancelPayment(): io.reactivex.Single<Boolean> {
        upiTransactionData.isCancelled = true
        if (upiTransactionData.orderId != null) {
            // Still runs process-payment; the emitted result carries ERR_CHECKOUT_TIMEOUT because
            // isCancelled is now set.
            cancelCheckout("CANCELLED")
            return io.reactivex.Single.just(true)
        }
        return io.reactivex.Single.just(false)
    }

    override fun handleUpiResponse(upiResponse: JSONObject?) {
    }

    /**
     * The bundle is built but onJuspayCheckoutResponse ignores its argument, so reason has no
     * effect on the result.
     */
    private fun cancelCheckout(reason: String) {
        val eventData = Bundle()
        eventData.putString("txMsg", reason)
        eventData.putString("txStatus", reason)
        onJuspayCheckoutResponse(eventData)
    }

    override fun initSdk(): io.reactivex.Single<Boolean> {
        // Passes the application context rather than the activity; if the activity is already gone
        // the SDK is not initialised, yet true is still returned.
        activityWeakReference.get()?.applicationContext?.let {
            JuspayManager.initJuspay(it, paymentConfig)
        }
        return io.reactivex.Single.just(true)
    }

    private fun processPayment(processPaymentRequest: JuspayProcessPaymentRequest) {
        val observable = paymentNetworkInterface?.processPaymentJuspayUPI(initiationPt, journeyID, upiTransactionData.paymentData?.addCashSource, processPaymentRequest)
        observable?.subscribe(ProcessPaymentResultObserver())
    }

    inner class ProcessPaymentResultObserver : Observer<com.google.gson.JsonElement> {
        override fun onSubscribe(d: Disposable) {
            // Adding the subscription lets emitPaymentResult cancel an in-flight process-payment
            // call when it disposes the composite.
            paymentCompositeDisposable.add(d)
        }

        override fun onNext(t: com.google.gson.JsonElement) {
            // The TypeToken gives a nullable response; a null response, or one whose isSuccess is
            // false, is reported as failure.
            val processPaymentResponse: ProcessPaymentResponse? = com.google.gson.Gson().fromJson<ProcessPaymentResponse>(t, object : com.google.gson.reflect.TypeToken<ProcessPaymentResponse>() {}.type) as ProcessPaymentResponse?
            isPendingState = (processPaymentResponse?.errorCode == "PAYMENT_PENDING")
            if (isPendingState) {
                try {
                    // Adds a JSON null errorMessage to the raw response; asJsonObject throws if
                    // the element is not an object, and that case is only logged.
                    t.asJsonObject.addProperty("errorMessage", null as String?)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The raw response is serialized so callers receive it as response in the result
            // model.
            upiTransactionData.response = com.google.gson.Gson().toJson(t)
            if (processPaymentResponse != null && processPaymentResponse.isSuccess) {
                emitPaymentResult(true)
            } else
                emitPaymentResult(false)
        }

        override fun onError(e: Throwable) {
            upiTransactionData.errorMessage = "Process Payment API failure - ${e.message}"
            emitPaymentResult(false)
        }

        override fun onComplete() {
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun getAvailableUpiApps(context: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("upi://pay")
        val packageManager = context.packageManager
        val resolveInfoList = packageManager.queryIntentActivities(intent, 0)
        // Cleared first, so repeated fetches replace the list instead of adding to it.
        supportedApps.clear()
        for (resolveInfo in resolveInfoList) {
            try {
                val applicationInfo = packageManager.getApplicationInfo(resolveInfo.activityInfo.packageName, 0)
                supportedApps.add(SdkUpiApp(packageManager.getApplicationLabel(applicationInfo).toString(), applicationInfo.packageName))
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        Log.d("Acr", "UPI APPS $supportedApps")
    }

    /**
     * Events are received on the main thread, and the subscription joins
     * paymentCompositeDisposable, so emitPaymentResult stops the listening.
     */
    private fun setupRxListeners() {
        RxBusJuspay.getInstance().listenResult()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(resultObserver)

    }

    /**
     * A custom getter, so each read builds a new Observer; it is read once per journey, in
     * setupRxListeners.
     */
    private val resultObserver: Observer<RxBusData>
        get() = object : Observer<RxBusData> {
             override fun onSubscribe(d: Disposable) {
                 paymentCompositeDisposable.add(d)
             }

             override fun onNext(value: RxBusData) {
                 // For PROCESS events, only the upiTxn action leads to a checkout response; any
                 // other action is ignored.
                 if (value.eventId == PROCESS) {
                     val action = value.jsonObject.optString("action", "")
                     Log.d("Acr", "Bus received UPI impl $value")
                     if (action == "upiTxn") {
                         val realtime: JSONObject? = value.jsonObject.optJSONObject("realtime")
                         if (realtime != null) {
                             // A backPressed flag set to true in the realtime object marks the
                             // payment as cancelled before process-payment runs.
                             val isVolumeUpBackPressed = realtime.optBoolean("backPressed")
                             if (isVolumeUpBackPressed) upiTransactionData.isCancelled = true
                         }
                         onJuspayCheckoutResponse(null)
                     }
                 } else if (value.eventId == USER_CANCELLED) {
                     upiTransactionData.isCancelled = true
                     onJuspayCheckoutResponse(null)
                 }
             }

            // Bus errors are ignored, so the Single stays pending if the bus stream fails.
            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }
        }

    private fun sendEventForOrderCreationFail() {
    }

    /**
     * The model is built before disposePaymentDisposable replaces upiTransactionData. For example,
     * with isCancelled true and isSuccess true, the message becomes ERR_CHECKOUT_TIMEOUT while the
     * success flag passed on stays true.
     */
    private fun emitPaymentResult(isSuccess: Boolean) {
        if (upiTransactionData.isCancelled || isPendingState)
            upiTransactionData.errorMessage = ("ERR_CHECKOUT_TIMEOUT")
        PaymentResultDataModel(upiTransactionData.orderId, upiTransactionData.errorMessage, upiTransactionData.response, isSuccess).let {
            val paymentResResultJsonObject = PaymentUtils.covertPaymentResultToJsonObj(it)
            // If PaymentUtils returns null, an empty JsonObject is emitted, so the Single still
            // completes.
            if (resultDataModelSingleEmitter != null && !resultDataModelSingleEmitter!!.isDisposed) resultDataModelSingleEmitter!!.onSuccess(paymentResResultJsonObject ?: JsonObject())
            // The dispose and the bus reset run even when nothing was emitted, so any result that
            // arrives later finds no emitter.
            disposePaymentDisposable()
            Log.d("Acr", "Juspay UPI full reset")
            RxBusJuspay.getInstance().fullReset()
        }
    }

    /**
     * Cancels the API and bus subscriptions and clears the per-payment state; isCancelled is reset
     * only because upiTransactionData is replaced.
     */
    private fun disposePaymentDisposable() {
        try {
            paymentCompositeDisposable.dispose()
            resultDataModelSingleEmitter = null
            upiTransactionData = UpiTransactionData()
            isPendingState = false
            Log.e("Acr", "Juspay UPI disposed")
        } catch (ignored: Exception) {
        }
    }

    /**
     * paymentType 0 sends the customer VPA with upiSdkPresent false; any other value names the UPI
     * app with upiSdkPresent true.
     */
    private fun startJuspayUpiJourney(juspayInitPayResponse: JuspayInitPayResponse?) {
        try {
            val payJson = JSONObject()
            val getJsonObject = JSONObject()
            val jsonArray = JSONArray()
            jsonArray.put(getReturnUrlWithoutQuery(juspayInitPayResponse?.returnUrl))
            getJsonObject.put("requestId", UUID.randomUUID().toString())
            getJsonObject.put("service", "in.juspay.hyperapi")
            payJson.put("action", "upiTxn")
            payJson.put("orderId", upiTransactionData.orderId)
            if (upiTransactionData.paymentType == 0) {
                payJson.put("custVpa", upiTransactionData.paymentData.vpaId)
                payJson.put("upiSdkPresent", false)
            } else {
                payJson.put("payWithApp", upiTransactionData.paymentData.upiApp)
                payJson.put("upiSdkPresent", true)
            }
            payJson.put("paymentMethod", "UPI")
            payJson.put("paymentMethodType", "UPI")
            payJson.put("clientAuthToken", juspayInitPayResponse?.customData?.client_auth_token)
            payJson.put("showLoader", false)
            payJson.put("endUrls", jsonArray)
            getJsonObject.put("payload", payJson)
            val activity = activityWeakReference.get()
            // The bus listener is set up after the activity is launched, and only if the initiate
            // payload was built in init.
            if (activity != null) launchJuspayActivity(activity, getJsonObject)
            if (initiateJuspayPayload != null)
                setupRxListeners()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            upiTransactionData.errorMessage = "Exception in payload generation"
            emitPaymentResult(false)
        }
    }

    /**
     * Keeps the text before the first "?". For example, "pay/return?id=7" gives "pay/return"; a
     * URL without "?" is returned unchanged, and null gives "".
     */
    private fun getReturnUrlWithoutQuery(returnUrl: String?): String {

        var result = ""
        if (returnUrl == null) return result
        try {
            val array = returnUrl.split("?")
            result = array[0]
        } catch (e: Exception) {
        }

        return result
    }

    private fun launchJuspayActivity(context: Context, getJsonObject: JSONObject) {
        val intent = Intent(context, JuspayContainerActivity::class.java)
        // The container activity receives the request as a JSON string in the "payload" extra.
        intent.putExtra("payload", getJsonObject.toString())
        context.startActivity(intent)
    }

    private fun initiateHyperSdk() {
        val context = activityWeakReference.get()
        if (context != null) {
            val payload = JSONObject()
            try {
                // If a put throws, the partial payload is still stored below; setJuspayConfigData
                // adds the merchant fields later.
                payload.put("requestId", UUID.randomUUID().toString())
                payload.put("service", "in.juspay.hyperapi")
                val innerPayload = JSONObject()
                innerPayload.put("action", "initiate")
                innerPayload.put("customerId", paymentConfig.userId)
                innerPayload.put("package_name", context.packageName)
                payload.put("payload", innerPayload)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            initiateJuspayPayload = payload
        }
    }

    private fun setJuspayConfigData() {
        // The inner payload is changed in place on each call; with android's JSONObject, put with
        // a null value removes the key, so missing config values leave no entry.
        val payloadObj = initiateJuspayPayload?.getJSONObject("payload")
        payloadObj?.put("merchant_id", paymentConfig.juspayConfig?.merchantId)
        payloadObj?.put("client_id", paymentConfig.juspayConfig?.clientId)
        payloadObj?.put("environment", paymentConfig.juspayConfig?.environment)
    }

    inner class InitPayResultObserver : Observer<JuspayInitPayResponse> {
        override fun onSubscribe(d: Disposable) {
            paymentCompositeDisposable.add(d)
        }

        override fun onNext(juspayInitPayResponse: JuspayInitPayResponse) {
            // Order fields are recorded only while the caller is still subscribed; otherwise the
            // response is dropped and a failure is emitted.
            if ((resultDataModelSingleEmitter != null) && !resultDataModelSingleEmitter!!.isDisposed) {
                val transactionData = upiTransactionData
                transactionData.orderId = juspayInitPayResponse.orderId
                // amount is stored as its string form; onJuspayCheckoutResponse later parses it
                // back with toInt.
                transactionData.orderAmount = juspayInitPayResponse.amount.toString()
                transactionData.transactionId = juspayInitPayResponse.transactionId
                transactionData.currency = juspayInitPayResponse.currency
                transactionData.typeId = juspayInitPayResponse.typeId
                try {
                    startJuspayUpiJourney(juspayInitPayResponse)
                } catch (e: Exception) {
                    e.printStackTrace()
                    upiTransactionData.errorMessage = ("Failed post initpay Response ")
                    emitPaymentResult(false)
                }
            } else {
                upiTransactionData.errorMessage = ("Failed post initpay Response ")
                emitPaymentResult(false)
            }
        }

        /**
         * A failed init-pay call ends the payment at once with the API error message, and no
         * activity is launched.
         */
        override fun onError(t: Throwable) {
            upiTransactionData.errorMessage = "InitPay API failure - ${t.message}"
            sendEventForOrderCreationFail()
            emitPaymentResult(false)
        }

        override fun onComplete() {
        }
    }
}
