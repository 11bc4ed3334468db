/*
 * Runs a Paytm wallet payment and reports its outcome through an RxJava Single. initiatePayment
 * stores the Single's emitter, and initPay then parses the JSON payment data into PaytmPaymentData
 * and builds a PaytmOrder and a TransactionManager. It either starts the installed Paytm app with
 * startActivityForResult or calls paytmTransactionManager.b. SDK callbacks and startup exceptions
 * all arrive as a Bundle at onResponseReceived. handleUpiResponse merges that Bundle with the
 * stored order fields into a JsonObject and completes the emitter. The emitter, paymentData and
 * paytmOrder are single fields, so a second initiatePayment replaces the first one's state.
 */
package com.bralanor.pgpayment.sdk.wallet

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.paytm.pgsdk.PaytmOrder
import com.paytm.pgsdk.PaytmPaymentTransactionCallback
import com.paytm.pgsdk.TransactionManager
import aq.a_2
import aq.j_2
import com.bralanor.pgpayment.model.InitiatePaymentDataModel
import com.bralanor.pgpayment.model.UpiAppEntity
import com.bralanor.pgpayment.model.paytm.PaytmPaymentData
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpayment.sdk.PaymentController
import com.bralanor.pgpayment.util.PaymentUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.lang.ref.WeakReference
import java.util.Locale
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONObject
import com.google.gson.reflect.TypeToken

class PaytmWalletController(
        val activityWeakReference: WeakReference<Activity>,
        private val paymentConfig: PaymentConfig
) : PaymentController {

    /**
     * Assigned in initPay. Reading it before initPay has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var paytmTransactionManager: TransactionManager
    private var walletPaymentResultSingleEmitter: SingleEmitter<JsonObject>? = null
    private var paymentData: PaytmPaymentData? = null
    private var paytmOrder: PaytmOrder? = null
    /**
     * Sends every SDK callback to onResponseReceived, so SDK results and startup errors share one
     * completion path.
     */
    private var paymentTransactionCallback: PaytmPaymentTransactionCallback = PaytmTransactionHandler { onResponseReceived(it) }

    companion object {
        const val TAG = "PaytmWalletController"
        const val PAYTM_REQUEST_CODE = 102
    }

    private fun createTransactionManager(paytmOrder: PaytmOrder): TransactionManager {
        return TransactionManager(paytmOrder, paymentTransactionCallback)
    }

    override fun fetchSupportedUpiApps() = Single.just(true)

    override fun cancelPayment(): Single<Boolean> = Single.just(false)

    /**
     * The body runs once per subscription, so each subscriber starts a new initPay and overwrites
     * the stored emitter.
     */
    override fun initiatePayment(initiatePaymentDataModel: InitiatePaymentDataModel): Single<JsonObject> {
        return Single.create { resultEmitter ->
            walletPaymentResultSingleEmitter = resultEmitter
            initPay(initiatePaymentDataModel.paymentData)
        }
    }

    override fun getSupportedUpiApps(): Single<List<UpiAppEntity>> = Single.just(emptyList())

    override fun initSdk(): Single<Boolean> = Single.just(true)

    override fun initWalletSdk(presetWallet: String?) = Single.just(true)

    /**
     * The order fields are added first, then each response key, renamed through hashMapData or
     * kept as it is. Response keys come second, so ORDERID and MID from the response overwrite the
     * order's orderId and mid. Example: {"STATUS":"TXN_SUCCESS","errorType":"x"} adds status
     * "TXN_SUCCESS" and errorType "x".
     */
    override fun handleUpiResponse(upiResponse: JSONObject?) {
        val genericResponse = JsonObject()
        genericResponse.addProperty("amount", paymentData?.amount)
        genericResponse.addProperty("mid", paymentData?.mid)
        genericResponse.addProperty("userId", paymentData?.userId)
        genericResponse.addProperty("orderId", paymentData?.orderId)
        genericResponse.addProperty("channelId", paymentData?.channelId)
        genericResponse.addProperty("type_id", paymentData?.type_id)
        // Paytm response keys mapped to the keys of the generic response
        val hashMapData = hashMapOf(
                "STATUS" to "status",
                "TXNID" to "paytmTxnId",
                "RESPCODE" to "responseCode",
                "RESPMSG" to "message",
                "CHECKSUMHASH" to "checkSumHash",
                "ORDERID" to "orderId",
                "MID" to "mid"
        )
        upiResponse?.keys()?.forEach {
            // Response values are always stored as strings through toString, even when they are
            // numbers.
            hashMapData[it]?.let { key -> genericResponse.addProperty(key, upiResponse.get(it).toString()) }
                    ?: genericResponse.addProperty(it, upiResponse.get(it).toString())
        }
        // Emits only when an emitter is stored and not disposed. Otherwise the result is dropped.
        walletPaymentResultSingleEmitter?.takeIf { !it.isDisposed }?.onSuccess(genericResponse)
    }

    private fun generatePaytmOrder(paytmPaymentData: PaytmPaymentData?): PaytmOrder {
        val orderId: String? = paytmPaymentData?.orderId
        val mid: String? = paytmPaymentData?.mid
        val txnToken: String? = paytmPaymentData?.txnToken
        val amount: Double? = paytmPaymentData?.amount
        val callbackUrl: String? = paytmPaymentData?.callbackUrl
        // Locale.US with %.2f keeps a dot as the decimal separator and two decimals, so 100.5
        // becomes "100.50".
        Log.d(TAG, "-------- Amount: ${String.format(Locale.US, "%.2f", amount)} --------")
        return PaytmOrder(orderId, mid, txnToken, String.format(Locale.US, "%.2f", amount), callbackUrl)
    }

    private fun getPaymentDataFromJsonString(paymentDataJsonString: String?): PaytmPaymentData? {
        return try {
            // On a parse failure the error is printed and rethrown, so initPay reports it as an
            // error result.
            val type = object : TypeToken<PaytmPaymentData>() {}.type
            Gson().fromJson(paymentDataJsonString, type)
        } catch (ex: Exception) {
            ex.printStackTrace()
            throw ex
        }
    }

    private fun initPay(paymentDataJsonString: String?) {
        try {
            paymentData = getPaymentDataFromJsonString(paymentDataJsonString)
            paytmOrder = generatePaytmOrder(paymentData)
            // The !! cannot fail, because generatePaytmOrder always returns a PaytmOrder.
            paytmTransactionManager = createTransactionManager(paytmOrder!!)
            // The activity may already have been garbage collected. A null activity is passed on
            // to the calls below as it is.
            val activity = activityWeakReference.get()

            a_2.b().e("SDK_initialized", "", a_2.b().a(paytmTransactionManager.b), "")
            val paytmVersion = TransactionManager.a(activity)
            // Invoke the installed Paytm app, otherwise fall back to the web view
            if (j_2.d(activity) && TransactionManager.c(paytmVersion, "0.0.0") >= 0) {
                val intent = Intent()
                val bundle = Bundle()
                val hashMap: HashMap<String, String?> = paytmTransactionManager.b.a

                // The amount comes back from paytmTransactionManager.b.a as a string, for example
                // "100.50".
                val price: String? = hashMap["TXN_AMOUNT"]
                var priceToDouble = 0.0

                try {
                    // A null price makes !! throw NullPointerException, which this catch does not
                    // handle. It reaches the outer catch and fails the payment with errorType
                    // paytmStartPayment. A non-numeric price instead leaves priceToDouble at 0.0.
                    priceToDouble = price?.toDouble()!!
                } catch (e: NumberFormatException) {
                    a_2.b().c("AppInvoke", e.message)
                }
                bundle.putBoolean("nativeSdkEnabled", true)
                bundle.putString("orderid", hashMap["ORDER_ID"])
                bundle.putString("txnToken", hashMap["TXN_TOKEN"])
                bundle.putString("mid", hashMap["MID"])
                // The bill bundle carries the amount as a double next to the order id, token and
                // mid.
                bundle.putDouble("nativeSdkForMerchantAmount", priceToDouble)
                val version = TransactionManager.a(activity)

                a_2.b().e("app-invoke-bridge", "AppInvoke", a_2.b().a(paytmTransactionManager.b), version)
                try {
                    // When TransactionManager.c gives a negative result for version against
                    // "8.6.0", only the shared extras below are set. Otherwise the order fields
                    // and price are also put directly on the intent.
                    if (TransactionManager.c(version, "8.6.0") < 0) {
                        intent.component = ComponentName("net.one97.paytm", "net.one97.paytm.AJRJarvisSplash")
                    } else {
                        intent.component = ComponentName("net.one97.paytm", "net.one97.paytm.AJRRechargePaymentActivity")
                        intent.putExtra("enable_paytm_invoke", true)
                        intent.putExtra("paytm_invoke", true)
                        intent.putExtra("price", price)
                        intent.putExtra("nativeSdkEnabled", true)
                        intent.putExtra("orderid", hashMap["ORDER_ID"])
                        intent.putExtra("txnToken", hashMap["TXN_TOKEN"])
                        intent.putExtra("mid", hashMap["MID"])
                        intent.addFlags(134217728)
                    }
                    intent.putExtra("isFromAIO", true)
                    intent.putExtra("paymentmode", 2)
                    // The bundle built above is attached under "bill" in both branches.
                    intent.putExtra("bill", bundle)
                    intent.putExtra("isFromAIO", true)
                    // No extra params are set, so the empty map is dropped
                    var hashMap2: HashMap<String, String>? = HashMap()
                    if (hashMap2!!.isEmpty()) {
                        hashMap2 = null
                    }
                    if (hashMap2 != null) {
                        intent.putExtra("extraParams", hashMap2)
                    }
                    a_2.b().e("Paytm_App_invoke", "AppInvoke", "status=success", version)
                    // If activity is null, the NullPointerException lands in the catch below,
                    // which calls paytmTransactionManager.b with that null activity.
                    activity!!.startActivityForResult(intent, PAYTM_REQUEST_CODE)
                } catch (e2: Exception) {
                    a_2.b().e("Paytm_App_invoke", "AppInvoke", "status=fail", version)
                    // Any failure to start the app, such as the activity not being found, falls
                    // back to the same call as the else branch.
                    paytmTransactionManager.b(activity)
                }
            } else {
                a_2.b().d("Paytm_App_invoke", "AppInvoke", "status", "fail")
                a_2.b().e("webview-bridge", "Redirection", a_2.b().a(paytmTransactionManager.b), "")
                paytmTransactionManager.b(activity)
            }
        } catch (exception: Exception) {
            val bundle = bundleOf("errorType" to "paytmStartPayment")
            // errorMsg is null when the exception has no message.
            bundle.putString("errorMsg", exception.message)
            onResponseReceived(bundle)
        }
    }

    private fun onResponseReceived(data: Bundle) {
        // Uses PaymentUtils.convertBundleToJson, not the handler's private converter, before
        // building the generic result.
        this.handleUpiResponse(PaymentUtils.convertBundleToJson(data))
    }
}
