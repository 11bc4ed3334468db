package com.bralanor.pgpayment.sdk.phonepe

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.bralanor.pgpayment.mapper.common.UpiAppEntityMapper
import com.bralanor.pgpayment.model.InitiatePaymentDataModel
import com.bralanor.pgpayment.model.PaymentData
import com.bralanor.pgpayment.model.PaymentResultDataModel
import com.bralanor.pgpayment.model.ProcessPaymentResponse
import com.bralanor.pgpayment.model.SdkUpiApp
import com.bralanor.pgpayment.model.UpiAppEntity
import com.bralanor.pgpayment.model.UpiTransactionData
import com.bralanor.pgpayment.model.phonepe.PhonePeInitPayResponse
import com.bralanor.pgpayment.model.phonepe.PhonePeProcessPaymentRequest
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
import com.phonepe.intent.sdk.api.PhonePe
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Runs one PhonePe UPI payment as the other gateways do: init pay, the PhonePe checkout in the
 * chosen UPI app (its answer comes back as UPI_RESPONSE_BUNDLE), then process payment. One result
 * goes to the caller, then the per-payment state is reset.
 */
class UpiPhonePeController(
    private val activityWeakReference: WeakReference<Activity>,
    private val paymentConfig: PaymentConfig
) : PaymentController {

    private val upiAppEntityMapper = UpiAppEntityMapper()
    /**
     * Filled by fetchSupportedUpiApps and read by getSupportedUpiApps. It stays empty until a
     * fetch runs while the activity is alive.
     */
    private val supportedApps: MutableList<SdkUpiApp> = mutableListOf()
    private var upiTransactionData = UpiTransactionData()
    /**
     * The emitter of the waiting initiatePayment. null means no payment is waiting, which the
     * checkout and init-pay handlers treat as a failure.
     */
    private var resultDataModelSingleEmitter: SingleEmitter<JsonObject>? = null
    private var paymentCompositeDisposable = CompositeDisposable()
    /**
     * Header values taken from paymentData in initPay and sent with both the init-pay and the
     * process-payment calls. Each is null when missing.
     */
    private var initiationPt: String? = null
    private var journeyID: String? = null
    /**
     * Set when process payment answers PAYMENT_PENDING; it makes the result carry
     * ERR_CHECKOUT_TIMEOUT.
     */
    private var isPendingState = false
    private val paymentNetworkInterface: PaymentNetworkInterface

    init {
        // The activity must be alive at construction, else this throws. After that only the weak
        // reference is kept.
        val activity = activityWeakReference.get() ?: throw RuntimeException("Activity context is required for Payment controller")
        paymentNetworkInterface = PaymentApiImpl(activity, ApiConfig(paymentConfig.headerMap, paymentConfig.baseUrl))
    }

    override fun initSdk(): Single<Boolean> = Single.just(true)

    override fun initWalletSdk(mobileNumber: String?): Single<Boolean> = Single.just(true)

    /**
     * The scan runs synchronously on the caller's thread. true is returned even when the activity
     * is gone, and the list then stays as it was.
     */
    override fun fetchSupportedUpiApps(): Single<Boolean> {
        activityWeakReference.get()?.let { getAvailableUpiApps(it) }
        return Single.just(true)
    }

    override fun getSupportedUpiApps(): Single<List<UpiAppEntity>> =
        Single.just(upiAppEntityMapper.mapListFromSdkApps(supportedApps))

    /**
     * In this class the emitter only receives onSuccess, so failures also arrive as a success
     * value whose isSuccess is false.
     */
    override fun initiatePayment(initiatePaymentDataModel: InitiatePaymentDataModel): Single<JsonObject> =
        Single.create { emitter ->
            resultDataModelSingleEmitter = emitter
            initPay(initiatePaymentDataModel)
        }

    override fun handleUpiResponse(upiResponseJson: JSONObject?) {
        onPhonePeCheckoutResponse(upiResponseJson)
    }

    override fun cancelPayment(): Single<Boolean> {
        // Without an orderId, init pay has not answered, so there is nothing to cancel and false
        // is returned.
        if (upiTransactionData.orderId == null) return Single.just(false)
        upiTransactionData.isCancelled = true
        // A cancel still asks the server for the order's status, and the result then carries
        // ERR_CHECKOUT_TIMEOUT.
        onPhonePeCheckoutResponse(null)
        return Single.just(true)
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun getAvailableUpiApps(context: Context) {
        val packageManager = context.packageManager
        supportedApps.clear()
        // Adds one entry per resolving activity, with no removal of duplicates, so a package with
        // two such activities appears twice.
        for (info in packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
            try {
                val appInfo = packageManager.getApplicationInfo(info.activityInfo.packageName, 0)
                supportedApps.add(SdkUpiApp(packageManager.getApplicationLabel(appInfo).toString(), appInfo.packageName))
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    private fun initPay(initiatePaymentDataModel: InitiatePaymentDataModel) {
        // A new set is needed because the previous one was disposed in emitPaymentResult, and
        // RxJava disposes at once anything added to a disposed CompositeDisposable.
        paymentCompositeDisposable = CompositeDisposable()
        initiationPt = null
        journeyID = null
        val paymentData = initiatePaymentDataModel.paymentData
        upiTransactionData.paymentType = initiatePaymentDataModel.paymentType
        // A null or empty string sets the message, and the check below then emits the failure.
        if (TextUtils.isEmpty(paymentData)) {
            upiTransactionData.errorMessage = "Payment Data String was empty"
        } else {
            try {
                // For example, headers {"X-FT-Initiation-Point":"a","X-FT-Initiation-UUID":"b"}
                // give a and b. If the UUID is missing, initiationPt stays set while journeyID
                // stays null, and the error is only logged.
                val headers = JSONObject(paymentData!!).getJSONObject("initPaymentHttpRequestData").getJSONObject("headers")
                initiationPt = headers.getString("X-FT-Initiation-Point")
                journeyID = headers.getString("X-FT-Initiation-UUID")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // Only JsonParseException is turned into a failure message here.
                upiTransactionData.paymentData = Gson().fromJson(paymentData, PaymentData::class.java)
                paymentNetworkInterface.initPayPhonePe(initiationPt, journeyID, paymentData, upiTransactionData.paymentData.userAgent)
                    .subscribe(InitPayResultObserver())
            } catch (e: JsonParseException) {
                upiTransactionData.errorMessage = "Could not parse Payment Data"
            }
        }
        // If an observer already failed synchronously, emitPaymentResult replaced
        // upiTransactionData with a fresh one that has no message, so no second result is sent.
        if (!TextUtils.isEmpty(upiTransactionData.errorMessage)) emitPaymentResult(false)
    }

    /** The server is asked for the order's status whatever the app answered, a cancel (null) too. */
    private fun onPhonePeCheckoutResponse(response: JSONObject?) {
        // With no waiting emitter the failure goes nowhere and only resets the state.
        if (resultDataModelSingleEmitter == null || activityWeakReference.get() == null) {
            upiTransactionData.errorMessage = "Exception post checkout"
            emitPaymentResult(false)
            return
        }
        val request = PhonePeProcessPaymentRequest.Builder(
            orderId = upiTransactionData.orderId,
            typeId = upiTransactionData.typeId,
            userId = paymentConfig.userId,
            transactionId = upiTransactionData.transactionId,
            amount = upiTransactionData.orderAmount?.toIntOrNull(),
            source = upiTransactionData.paymentData?.gatewayName + paymentConfig.sourceSuffix,
            currency = upiTransactionData.currency
        ).build()
        // Reuses the header values saved in initPay so both calls carry the same initiation point
        // and journey.
        paymentNetworkInterface.processPaymentPhonePe(initiationPt, journeyID, upiTransactionData.paymentData?.addCashSource, request)
            .subscribe(ProcessPaymentResultObserver())
    }

    private fun emitPaymentResult(isSuccess: Boolean) {
        // A cancel or a pending answer overwrites any earlier message, while isSuccess is passed
        // through unchanged.
        if (upiTransactionData.isCancelled || isPendingState) upiTransactionData.errorMessage = "ERR_CHECKOUT_TIMEOUT"
        val result = PaymentUtils.covertPaymentResultToJsonObj(
            PaymentResultDataModel(upiTransactionData.orderId, upiTransactionData.errorMessage, upiTransactionData.response, isSuccess)
        )
        // If the subscriber has already disposed, the result is dropped. A null conversion is sent
        // as an empty JsonObject.
        resultDataModelSingleEmitter?.takeIf { !it.isDisposed }?.onSuccess(result ?: JsonObject())
        // Stops any init-pay or process-payment call still running. It runs after emitting, so the
        // result is delivered first.
        paymentCompositeDisposable.dispose()
        resultDataModelSingleEmitter = null
        // A fresh instance, so the next payment starts with no orderId, message or cancel flag.
        upiTransactionData = UpiTransactionData()
        isPendingState = false
    }

    inner class InitPayResultObserver : Observer<PhonePeInitPayResponse> {
        override fun onSubscribe(d: Disposable) {
            paymentCompositeDisposable.add(d)
        }

        override fun onNext(response: PhonePeInitPayResponse) {
            val activity = activityWeakReference.get()
            if (activity == null || resultDataModelSingleEmitter == null) {
                upiTransactionData.errorMessage = "Failed post initpay Response "
                emitPaymentResult(false)
                return
            }
            // These values feed the process-payment request, and orderId also enables
            // cancelPayment.
            upiTransactionData.orderId = response.orderId
            upiTransactionData.transactionId = response.transactionId
            upiTransactionData.orderAmount = response.amount?.toString()
            upiTransactionData.currency = response.currency
            upiTransactionData.typeId = response.typeId
            try {
                // An app chosen in paymentData takes precedence over the package named in the
                // init-pay answer.
                val intent = PhonePe.getTransactionIntent(activity, response.requestParameter, response.checkSum,
                    response.actionUrl, upiTransactionData.paymentData?.upiApp ?: response.packageName)
                // The request code marks this checkout in the activity's result.
                activity.startActivityForResult(intent, PHONEPE_REQUEST_CODE)
            } catch (e: Exception) {
                upiTransactionData.errorMessage = "Exception on performing checkout - " + e.message
                emitPaymentResult(false)
            }
        }

        override fun onError(e: Throwable) {
            upiTransactionData.errorMessage = "InitPay API failure - " + e.message
            emitPaymentResult(false)
        }

        override fun onComplete() {}
    }

    inner class ProcessPaymentResultObserver : Observer<JsonElement> {
        override fun onSubscribe(d: Disposable) {
            paymentCompositeDisposable.add(d)
        }

        override fun onNext(value: JsonElement) {
            val response = Gson().fromJson(value, ProcessPaymentResponse::class.java)
            // A null parse, such as a JSON null, leaves isPendingState false and the result fails.
            isPendingState = response?.errorCode == "PAYMENT_PENDING"
            // The raw server answer is serialised again and returned to the caller as the response
            // text.
            upiTransactionData.response = Gson().toJson(value)
            emitPaymentResult(response?.isSuccess == true)
        }

        override fun onError(e: Throwable) {
            upiTransactionData.errorMessage = "Process Payment API failure - " + e.message
            emitPaymentResult(false)
        }

        override fun onComplete() {}
    }

    companion object {
        /**
         * Passed to startActivityForResult for the PhonePe checkout.
         */
        const val PHONEPE_REQUEST_CODE = 111
    }
}
