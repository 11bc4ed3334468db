/*
 * Runs a UPI payment through Razorpay and reports the outcome as a single JSON result.
 * initiatePayment stores the result emitter and calls initPay, which reads the request headers and
 * calls the init-pay API. InitPayResultObserver then starts checkout, either in a hidden WebView
 * or in RPPaymentActivity. Each checkout outcome is packed into a Bundle and passed to
 * onRPCheckoutResponse, which builds a process-payment request. ProcessPaymentResultObserver reads
 * that reply and calls emitPaymentResult, and disposePaymentDisposable then clears the shared
 * per-payment state (upiTransactionData, the emitter, the disposables, isPendingState and the
 * WebView) for the next payment.
 */
package com.bralanor.pgpayment.sdk.razorpay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.bralanor.pgpayment.mapper.common.UpiAppEntityMapper
import com.bralanor.pgpayment.model.InitiatePaymentDataModel
import com.bralanor.pgpayment.model.PaymentData
import com.bralanor.pgpayment.model.PaymentResultDataModel
import com.bralanor.pgpayment.model.ProcessPaymentResponse
import com.bralanor.pgpayment.model.SdkUpiApp
import com.bralanor.pgpayment.model.UpiAppEntity
import com.bralanor.pgpayment.model.UpiTransactionData
import com.bralanor.pgpayment.model.razorpay.RPInitpayResponse
import com.bralanor.pgpayment.model.razorpay.RPPaymentActivityResult
import com.bralanor.pgpayment.model.razorpay.RPProcessPaymentRequest
import com.bralanor.pgpayment.network.ApiConfig
import com.bralanor.pgpayment.network.PaymentApiImpl
import com.bralanor.pgpayment.network.PaymentNetworkInterface
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpayment.sdk.PaymentController
import com.bralanor.pgpayment.util.PaymentUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.razorpay.PaymentResultWithDataListener
import com.razorpay.Razorpay
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import androidx.core.os.bundleOf
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Only one payment runs at a time, because every step reads and writes the same instance fields.
 * Constructing this class throws if the activity reference is already cleared.
 */
class UpiRazorpayController(
    private val activityWeakReference: WeakReference<Activity>,
    private val paymentConfig: PaymentConfig
) : PaymentController {
    private val TAG = "UpiRazorpayController"

    private val upiAppEntityMapper = UpiAppEntityMapper()
    /**
     * Filled by getAvailableUpiApps and read by getSupportedUpiApps; it stays empty until
     * fetchSupportedUpiApps runs with a live activity.
     */
    private val supportedApps: MutableList<SdkUpiApp> = mutableListOf()

    private var razorpay: Razorpay? = null

    /**
     * Per-payment state that every stage writes into; disposePaymentDisposable replaces it with a
     * fresh instance after each emitted result.
     */
    private var upiTransactionData: UpiTransactionData = UpiTransactionData()

    /**
     * Set on each subscription to initiatePayment; onRPCheckoutResponse drops any checkout result
     * that arrives while this is null.
     */
    var resultDataModelSingleEmitter: SingleEmitter<JsonObject>? = null
    private var paymentCompositeDisposable = CompositeDisposable()

    /**
     * These two header values are read in initPay and sent again with the process-payment call, so
     * they must survive between the two network requests.
     */
    private var initiationPt: String? = null
    private var journeyID: String? = null

    /**
     * Set when the process-payment reply carries errorCode PAYMENT_PENDING, which makes
     * emitPaymentResult report ERR_CHECKOUT_TIMEOUT.
     */
    private var isPendingState = false
    /**
     * Only the collect flow creates this WebView; it is taken out of the view tree when the
     * payment state is cleared.
     */
    var webView: WebView? = null
    private var paymentNetworkInterface: PaymentNetworkInterface? = null

    /**
     * The network client needs a Context, so the controller cannot exist without a live activity;
     * the header map and base URL come from paymentConfig.
     */
    init {
        activityWeakReference.get()?.let {
            paymentNetworkInterface = PaymentApiImpl(
                context = it, apiConfig = ApiConfig(
                    headerMap = paymentConfig.headerMap,
                    baseUrl = paymentConfig.baseUrl
                )
            )
        } ?: throw RuntimeException("Activity context is required for Payment controller")
    }

    /**
     * Sends a failure result with only a message through the same Bundle path as a real checkout
     * result. The process-payment call is still made, and isCancelled then turns the reported
     * message into ERR_CHECKOUT_TIMEOUT.
     */
    private fun cancelCheckout(errorMsg: String?) {
        upiTransactionData.isCancelled = true
        val bundle = Bundle()
        val rpPaymentResult =
            RPPaymentActivityResult(false, null, null, null, errorMsg, null, null)
        bundle.putString("KEY_RP_PAYMENT_RESULT", Gson().toJson(rpPaymentResult))
        onRPCheckoutResponse(bundle)
    }

    /**
     * A disposed CompositeDisposable rejects later additions, which is why initPay creates a new
     * one before each payment.
     */
    private fun disposePaymentDisposable() {
        try {
            paymentCompositeDisposable.dispose()
            resultDataModelSingleEmitter = null
            upiTransactionData = UpiTransactionData()
            isPendingState = false
            // Removing a view has to happen on the UI thread, so the removal is posted to the
            // activity's main looper instead of running on the caller's thread.
            webView?.let {
                activityWeakReference.get()?.run {
                    Handler(mainLooper).post {
                        try {
                            PaymentUtils.removeWebViewFromParent(webView)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun emitPaymentResult(isSuccess: Boolean) {
        // A cancelled or pending payment always reports ERR_CHECKOUT_TIMEOUT, overriding any
        // message set earlier. disposePaymentDisposable resets isPendingState once the result has
        // been emitted.
        if (upiTransactionData.isCancelled || isPendingState) {
            upiTransactionData.errorMessage = "ERR_CHECKOUT_TIMEOUT"
        }
        try {
            // A result emitted before init pay succeeds has no order id and reports an empty
            // string.
            val paymentResultData = PaymentResultDataModel(
                upiTransactionData.orderId ?: "",
                upiTransactionData.errorMessage,
                upiTransactionData.response,
                isSuccess
            )
            val finalData = PaymentUtils.covertPaymentResultToJsonObj(paymentResultData)
            // The emitter is copied into a local first, so the isDisposed check and the onSuccess
            // call act on the same object.
            val emitter = resultDataModelSingleEmitter
            if (emitter != null && !emitter.isDisposed) {
                emitter.run {
                    // Falls back to an empty JSON object when the result could not be converted
                    if (finalData != null && emitter != null) {
                        emitter.onSuccess(finalData)
                    } else if (emitter != null) {
                        emitter.onSuccess(JsonObject())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The state is cleared after every emit attempt, even when no emitter was listening, so a
        // later call starts from fresh state.
        disposePaymentDisposable()
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun getAvailableUpiApps(context: Context) {
        val uri = Uri.parse("upi://pay")
        val upiPayIntent = Intent(Intent.ACTION_VIEW).apply { data = uri }
        val packageManager = context.packageManager
        val list = packageManager.queryIntentActivities(upiPayIntent, 0)

        // The list is cleared first, so repeated fetches do not add the same apps again.
        supportedApps.clear()

        for (info in list) {
            try {
                val ba = packageManager.getApplicationInfo(
                    info.activityInfo.packageName,
                    0
                )
                Log.d(TAG, "ai = " + ba.packageName)
                val sdkApp = SdkUpiApp(packageManager.getApplicationLabel(ba).toString(), ba.packageName)
                supportedApps.add(element = sdkApp)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts one payment. Any failure found before the network call puts a message on
     * upiTransactionData, and the failure is emitted right away at the end of this method.
     */
    private fun initPay(initiatePaymentDataModel: InitiatePaymentDataModel?) {
        paymentCompositeDisposable = CompositeDisposable()
        initiationPt = null
        journeyID = null
        // A null model skips straight to the "Initiate Payment Data null" branch below.
        initiatePaymentDataModel?.also { ipdm ->

            val paymentData = ipdm.paymentData
            try {
                // Header parsing failures are only logged. If the first lookup throws, neither
                // value is assigned in this call and both stay null.
                paymentData.run {
                    // Retrieving header values for the init pay API
                    initiationPt = JSONObject(this)
                        .getJSONObject("initPaymentHttpRequestData")
                        .getJSONObject("headers")
                        .getString("X-FT-Initiation-Point")
                    journeyID = JSONObject(this)
                        .getJSONObject("initPaymentHttpRequestData")
                        .getJSONObject("headers")
                        .getString("X-FT-Initiation-UUID")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            upiTransactionData.paymentType = ipdm.paymentType
            // paymentData is the raw JSON string. The same text is parsed here into PaymentData,
            // and the raw string is also sent unchanged as the init-pay body.
            if (!TextUtils.isEmpty(paymentData)) {
                try {
                    upiTransactionData.paymentData = Gson()
                        .fromJson(paymentData, PaymentData::class.java)
                    // If Gson returns null for the parsed value, no request is made and the "Empty
                    // Payment data" message leads to the failure emit below.
                    upiTransactionData.paymentData?.also { parsedPaymentData ->

                        paymentNetworkInterface?.run {
                            initPayRP(
                                initiationPt,
                                journeyID,
                                paymentData,
                                parsedPaymentData.userAgent
                            ).subscribe(InitPayResultObserver())
                        }
                    } ?: run {
                        upiTransactionData.errorMessage = "Empty Payment data"
                    }
                } catch (e: JsonParseException) {
                    upiTransactionData.errorMessage =
                        "Could not parse Payment Data"
                }
            } else {
                upiTransactionData.errorMessage =
                    "Payment Data String was empty"
            }
        } ?: run {
            upiTransactionData.errorMessage = "Initiate Payment Data null"
        }
        // The success path sets no message here, so only synchronous failures emit from this
        // point. Network results emit later from the observers.
        if (!TextUtils.isEmpty(upiTransactionData.errorMessage)) {
            emitPaymentResult(false)
        }
    }

    /**
     * Gets the init-pay reply and starts Razorpay checkout. Every failure on this path ends in
     * emitPaymentResult(false).
     */
    inner class InitPayResultObserver : Observer<RPInitpayResponse> {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
            // Keeping the subscription in the composite lets disposePaymentDisposable cancel a
            // pending init-pay request.
            paymentCompositeDisposable.add(d)
        }

        /**
         * If the activity is gone, checkout cannot start, and the payment fails with "Error post
         * init pay response".
         */
        override fun onNext(initPayResponse: RPInitpayResponse) {
            activityWeakReference.get()?.run {
                // The order id is used later as a fallback in onRPCheckoutResponse and by
                // cancelPayment. The response id is stored as uniqueId and is also sent as
                // order_id in the checkout data.
                upiTransactionData.orderId = initPayResponse.orderId
                upiTransactionData.uniqueId = initPayResponse.id

                try {
                    val merchantKey = initPayResponse.merchantKey
                    val checkoutData = getData(initPayResponse)

                    // Views and the Razorpay object are created inside this runnable so that the
                    // collect flow can post it to the main thread.
                    val runnable = Runnable {
                        try {
                            razorpay = Razorpay(activityWeakReference.get(), merchantKey)
                            webView = WebView(this)
                            val razorpayWebViewClient =
                                RazorpayWebViewClient(this@UpiRazorpayController, razorpay)
                            // The WebView is inserted at index 0 of the content root's first child
                            // and then made invisible, so Razorpay drives checkout through it
                            // without showing it.
                            webView?.webViewClient = razorpayWebViewClient
                            (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(
                                0
                            ).run {
                                (this@run as ViewGroup).addView(webView, 0)
                            }
                            razorpay?.run {
                                setWebView(this@UpiRazorpayController.webView)
                                setWebviewClient(razorpayWebViewClient)
                                this@UpiRazorpayController.webView?.visibility = View.INVISIBLE
                                // Both listener callbacks serialise an RPPaymentActivityResult
                                // into the same Bundle key that RPPaymentActivity results use, so
                                // every outcome reaches onRPCheckoutResponse in one format.
                                submit(checkoutData, object : PaymentResultWithDataListener {
                                    override fun onPaymentSuccess(
                                        razorpayPaymentId: String,
                                        paymentData: com.razorpay.PaymentData
                                    ) {
                                        val bundle = Bundle()
                                        val rpPaymentResult = RPPaymentActivityResult(
                                            true,
                                            paymentData.orderId,
                                            razorpayPaymentId,
                                            paymentData.signature,
                                            null,
                                            null,
                                            null
                                        )
                                        bundle.putString(
                                            "KEY_RP_PAYMENT_RESULT",
                                            Gson().toJson(rpPaymentResult)
                                        )
                                        onRPCheckoutResponse(bundle)
                                    }

                                    override fun onPaymentError(
                                        code: Int,
                                        description: String,
                                        paymentData: com.razorpay.PaymentData
                                    ) {
                                        val bundle = Bundle()
                                        val rpPaymentResult = RPPaymentActivityResult(
                                            false,
                                            paymentData.orderId,
                                            null,
                                            paymentData.signature,
                                            description,
                                            code.toString(),
                                            null
                                        )
                                        bundle.putString(
                                            "KEY_RP_PAYMENT_RESULT",
                                            Gson().toJson(rpPaymentResult)
                                        )
                                        onRPCheckoutResponse(bundle)
                                    }

                                })
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // This catch covers only the posted runnable; it runs on the main
                            // thread after onNext has returned.
                            upiTransactionData.errorMessage =
                                "Exception on performing RP checkout - " + e.message
                            emitPaymentResult(false)
                        }
                    }
                    // Payment type 0 is the collect flow, otherwise checkout runs in RPPaymentActivity
                    if (upiTransactionData.paymentType == 0) {
                        Handler(mainLooper).post(runnable)
                    } else {
                        val intent = Intent(
                            this,
                            RPPaymentActivity::class.java
                        )
                        val bundle = Bundle()
                        bundle.putString("KEY_MERCHANT_KEY", merchantKey)
                        bundle.putString("KEY_CHECKOUT_DATA", checkoutData.toString())
                        intent.putExtras(bundle)
                        // For the intent flow this observer only launches the activity with
                        // request code 112. The merchant key and the checkout JSON are passed to
                        // it as strings.
                        startActivityForResult(intent, 112)
                    }
                } catch (e: Exception) {
                    upiTransactionData.errorMessage =
                        "Exception on performing checkout - " + e.message
                    emitPaymentResult(false)
                }
            } ?: run {
                upiTransactionData.errorMessage = "Error post init pay response"
                emitPaymentResult(false)
            }
        }

        /**
         * A network error from init pay ends the payment at once, and the error text is kept in
         * the message.
         */
        override fun onError(e: Throwable) {
            upiTransactionData.errorMessage =
                "InitPay API failure - " + e.message
            emitPaymentResult(false)
        }

        /**
         * Builds the Razorpay checkout options. For example, paymentType 0 adds _[flow]=collect
         * and the user's vpa, and 1 adds _[flow]=intent and the chosen app package. Any other type
         * sends neither, so only the amount, order, currency, method, email and notes are set.
         */
        fun getData(initPayResponse: RPInitpayResponse): JSONObject {
            val jsonObject = JSONObject()
            val notesObject = JSONObject()
            try {
                jsonObject.put("amount", initPayResponse.amount)
                jsonObject.put("order_id", initPayResponse.id)
                jsonObject.put("currency", initPayResponse.currency)
                jsonObject.put("method", "upi")
                jsonObject.put("email", "test@mail.example")
                if (upiTransactionData.paymentType == 0) {
                    jsonObject.put("_[flow]", "collect")
                    jsonObject.put(
                        "vpa",
                        upiTransactionData.paymentData.vpaId
                    )
                } else if (upiTransactionData.paymentType == 1) {
                    jsonObject.put("_[flow]", "intent")
                    jsonObject.put(
                        "upi_app_package_name",
                        upiTransactionData.paymentData.upiApp
                    )
                }
                notesObject.run {
                    // The server order id goes into notes, separate from the order_id field, which
                    // holds the init-pay response id.
                    put("orderId", initPayResponse.orderId)
                }
                jsonObject.put("notes", notesObject)
            } catch (e: Exception) {
                upiTransactionData.errorMessage =
                    "Json Exception on performing checkout - " + e.message
                e.printStackTrace()
                // The failure is emitted here, but the object built up to the error is still
                // returned to onNext.
                emitPaymentResult(false)
            }
            return jsonObject
        }
    }

    /**
     * Sends the checkout outcome for server-side processing, along with the header values kept
     * from initPay and the addCashSource from the parsed payment data.
     */
    private fun processPayment(rpProcessPaymentRequest: RPProcessPaymentRequest) {
        paymentNetworkInterface?.run {
            this.processPaymentRP(
                initiationPt,
                journeyID,
                upiTransactionData.paymentData.addCashSource,
                rpProcessPaymentRequest
            ).subscribe(ProcessPaymentResultObserver())
        }
    }

    /**
     * Returns true only once init pay has stored an order id. The cancel then still goes through
     * process payment, and the caller of initiatePayment receives the final result later.
     */
    override fun cancelPayment(): Single<Boolean> {
        upiTransactionData.orderId?.let { cancelCheckout("CANCELLED").also { return Single.just(true) } }
        return Single.just(false)
    }

    /**
     * Returns true even when the activity is gone and the list was not refreshed.
     */
    override fun fetchSupportedUpiApps(): Single<Boolean> {
        activityWeakReference.get()?.run { getAvailableUpiApps(this) }
        return Single.just(true)
    }

    override fun getSupportedUpiApps(): Single<List<UpiAppEntity>> {
        return Single.just(upiAppEntityMapper.mapListFromSdkApps(supportedApps))
    }

    /**
     * Expects a JSON object whose KEY_RP_PAYMENT_RESULT holds a serialised
     * RPPaymentActivityResult. A null object stores a null string under the key, Gson turns that
     * into a null result, and the payment fails with "Exception post checkout".
     */
    override fun handleUpiResponse(jsonObject: JSONObject?) {
        val bundle = bundleOf(Pair("KEY_RP_PAYMENT_RESULT", jsonObject?.optString("KEY_RP_PAYMENT_RESULT")))
        onRPCheckoutResponse(bundle)
    }

    override fun initSdk(): Single<Boolean> {
        return Single.just(true)
    }

    override fun initWalletSdk(walletAuthToken: String?): Single<Boolean> {
        return Single.just(true)
    }

    /**
     * Single.create runs this lambda for each subscriber, so each subscription replaces the stored
     * emitter and starts a new payment.
     */
    override fun initiatePayment(initiatePaymentDataModel: InitiatePaymentDataModel): Single<JsonObject> {
        return Single.create { resultEmitter ->
            resultDataModelSingleEmitter = resultEmitter
            initPay(initiatePaymentDataModel)
        }
    }

    /**
     * Turns a checkout outcome into a process-payment request. With no emitter, no activity, or no
     * result key, the payment fails instead.
     */
    fun onRPCheckoutResponse(data: Bundle) {
        if (resultDataModelSingleEmitter != null && activityWeakReference.get() != null
            && data.containsKey("KEY_RP_PAYMENT_RESULT")
        ) {
            val rpPaymentActivityResult = Gson().fromJson(
                data.getString("KEY_RP_PAYMENT_RESULT"),
                RPPaymentActivityResult::class.java
            )
            if (rpPaymentActivityResult == null) {
                upiTransactionData.errorMessage = "Exception post checkout"
                emitPaymentResult(false)
                return
            }
            // Fields from the checkout result are copied across as they are. A failed checkout
            // still sends an ErrorBean with its code and description, so the server records both
            // outcomes the same way.
            val rpProcessPaymentRequest = RPProcessPaymentRequest().apply {
                razorpay_order_id = rpPaymentActivityResult.orderId
                metadata = rpPaymentActivityResult.metadata
                razorpay_signature = rpPaymentActivityResult.signature
                razorpay_payment_id = rpPaymentActivityResult.paymentId
                error =
                    RPProcessPaymentRequest.ErrorBean(
                        rpPaymentActivityResult.errorCode,
                        rpPaymentActivityResult.description
                    )
                type_id = "6"
                if (upiTransactionData.paymentData != null) {
                    source = upiTransactionData.paymentData?.gatewayName + paymentConfig.sourceSuffix
                }
            }
            rpProcessPaymentRequest.userId = paymentConfig.userId

            // Checkouts that report no order id, such as cancelCheckout, fall back to the order id
            // kept from the init-pay reply.
            if (TextUtils.isEmpty(rpProcessPaymentRequest.razorpay_order_id)) {
                rpProcessPaymentRequest.razorpay_order_id = upiTransactionData.orderId
            }
            rpProcessPaymentRequest.unique_id = upiTransactionData.uniqueId
            processPayment(
                rpProcessPaymentRequest
            )
        } else {
            upiTransactionData.errorMessage = "Exception post checkout"
            emitPaymentResult(false)
        }
    }

    /**
     * Reads the process-payment reply and emits the final result. Any reply that is not a success,
     * including a pending one, is emitted as a failure.
     */
    inner class ProcessPaymentResultObserver : Observer<JsonElement> {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
            paymentCompositeDisposable.add(d)
        }

        override fun onNext(processPaymentResponse: JsonElement) {
            val paymentResponse =
                Gson()
                    .fromJson<ProcessPaymentResponse>(
                        processPaymentResponse,
                        object : TypeToken<ProcessPaymentResponse>() {}.type
                    )
            // This check must come before the emit, because emitPaymentResult reads isPendingState
            // to replace the message with ERR_CHECKOUT_TIMEOUT.
            isPendingState = paymentResponse?.errorCode == "PAYMENT_PENDING"
            if (isPendingState) try {
                // For a pending payment, errorMessage in the forwarded reply becomes JSON null. A
                // reply that is not a JSON object makes this throw, and the exception is only
                // logged.
                processPaymentResponse.asJsonObject.addProperty("errorMessage", null as String?)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The whole reply is stored as text, so the caller receives the server's fields
            // whether the payment succeeded or failed.
            upiTransactionData.response = Gson().toJson(processPaymentResponse)
            // A reply that Gson maps to null, or one with a missing isSuccess, counts as a
            // failure.
            if (paymentResponse?.isSuccess == true) {
                emitPaymentResult(true)
            } else {
                emitPaymentResult(false)
            }
        }

        override fun onError(e: Throwable) {
            upiTransactionData.errorMessage = "Process Payment API failure - ${e.message}"
            emitPaymentResult(false)
        }
    }
}
