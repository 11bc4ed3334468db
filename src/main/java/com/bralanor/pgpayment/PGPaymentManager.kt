/*
 * Routes payment requests to one PaymentController per gateway name, kept in a map that is filled
 * for five gateways at construction. Each request method takes a request id and builds a Single
 * with its result. It sends a mapped copy of that Single to the communication interface under the
 * same id and returns the Single to the caller. Most lookups go through the map, so an
 * unregistered gateway name gives an empty or null result instead of an exception.
 */
package com.bralanor.pgpayment

import android.app.Activity
import com.bralanor.pgpayment.comm.external.CommunicationInterface
import com.bralanor.pgpayment.factory.PaymentControllerFactory
import com.bralanor.pgpayment.model.InitiatePaymentDataModel
import com.bralanor.pgpayment.model.UpiAppResponse
import com.bralanor.pgpayment.model.UpiResponseDataModel
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpayment.sdk.PaymentController
import io.reactivex.Single
import com.google.gson.JsonObject
import org.json.JSONException
import org.json.JSONObject

class PGPaymentManager(
    val activity: Activity,
    controllerName: String = "",
    val paymentConfig: PaymentConfig,
    private val communicationInterface: CommunicationInterface
) {

    /**
     * Keys are exact gateway names. initSdk and initWallet replace entries, so a later lookup gets
     * the newest controller for that name.
     */
    private val controllerMap = HashMap<String, PaymentController>()

    /**
     * Registers the same five names that getGatewayCapability reports, so each reported name has a
     * controller before the first request.
     */
    init {
        var controller = PaymentControllerFactory.create(
            "Juspay",
            paymentConfig,
            activity
        )
        controllerMap["Juspay"] = controller

        controller = PaymentControllerFactory.create(
            "Phonepe",
            paymentConfig,
            activity
        )
        controllerMap["Phonepe"] = controller

        controller = PaymentControllerFactory.create(
            "Gocashfree",
            paymentConfig,
            activity
        )
        controllerMap["Gocashfree"] = controller

        controller = PaymentControllerFactory.create(
            "Razorpay",
            paymentConfig,
            activity
        )
        controllerMap["Razorpay"] = controller

        controller = PaymentControllerFactory.create(
            "PAYTMWALLETAD",
            paymentConfig,
            activity
        )
        controllerMap["PAYTMWALLETAD"] = controller

    }

    @Throws(InterruptedException::class)
    fun getSupportedUpiApps(requestId: String, gateway: String): Single<UpiAppResponse> {
        // This is null when the gateway has no entry, and both the reply and the return value then
        // fall back to an empty UpiAppResponse.
        val supportedUpiApps = controllerMap[gateway]?.getSupportedUpiApps()
        communicationInterface.sendResponseEvent(
            requestId,
            supportedUpiApps?.map { UpiAppResponse(it) as Any } ?: Single.just(UpiAppResponse(emptyList()))
        )
        return supportedUpiApps?.map { UpiAppResponse(it) } ?: Single.just(UpiAppResponse(emptyList()))
    }

    @Throws(JSONException::class)
    fun handleUpiResult(uuid: String, upiResponseDataModel: UpiResponseDataModel) {
        // The response string is parsed first, so malformed JSON throws JSONException before any
        // lookup. For an unknown gateway the parsed response is dropped.
        val response = JSONObject(upiResponseDataModel.response)
        controllerMap[upiResponseDataModel.gateway]?.handleUpiResponse(response)
    }

    fun fetchSupportedUpiApps(requestId: String): Single<Boolean> {
        val result = Single.just(true)
        // Every registered controller is asked to refresh its list. The reply is a constant true
        // that does not depend on what the controllers do.
        controllerMap.entries.forEach {
            it.value.fetchSupportedUpiApps()
        }
        communicationInterface.sendResponseEvent(requestId, result.map { it as Any })
        return result
    }

    @Throws(JSONException::class)
    fun initiatePayment(
        requestId: String,
        initiatePaymentDataModel: InitiatePaymentDataModel
    ): Single<JsonObject>? =
        controllerMap[initiatePaymentDataModel.gateway]?.initiatePayment(initiatePaymentDataModel)
            .also {
                // For an unknown gateway the reply carries an empty JSONObject, while the caller
                // receives null.
                communicationInterface.sendResponseEvent(
                    requestId,
                    it?.map { result -> result as Any } ?: Single.just(JSONObject())
                )
            }

    fun initSdk(requestId: String, gateway: String): Single<Boolean> {
        // A fresh controller replaces any existing one for this gateway before initSdk is called
        // on it. An unknown gateway makes the factory throw, which is replied as the error.
        val result = Single.fromCallable {
            // Because of fromCallable, this replacement and the initSdk call run only when the
            // Single is subscribed. Creating the Single does no work.
            controllerMap[gateway] = PaymentControllerFactory
                .create(gateway, paymentConfig, activity)
            controllerMap[gateway]?.initSdk()
            true
        }

        /** Notify
         *
         * */
        communicationInterface.sendResponseEvent(requestId, result.map { it as Any })
        return result

    }

    fun initWallet(requestId: String): Single<Boolean> {
        controllerMap["PAYTMWALLETAD"] = PaymentControllerFactory
            .create("PAYTMWALLETAD", paymentConfig, activity)
        val result = Single.just(true)
        // The wallet controller is rebuilt and initialised with a null argument before the reply,
        // and the result is true either way.
        controllerMap["PAYTMWALLETAD"]?.initWalletSdk(null)

        /** Notify
         *
         * */
        communicationInterface.sendResponseEvent(requestId, result.map { it as Any })
        return result

    }

    @Throws(JSONException::class)
    fun cancelPayment(requestId: String): Single<Boolean> {
        // Cancels on every registered gateway, not only the one a payment was started on.
        controllerMap.entries.forEach {
            it.value.cancelPayment()
        }
        val result = Single.just(true)
        /** Notify
         *
         * */
        communicationInterface.sendResponseEvent(requestId, result.map { it as Any })
        return result
    }

    fun getGatewayCapability(requestId: String): Single<String> {
        // A fixed JSON string whose names match the keys created in init.
        val result = Single.just("{\"val\":[\"Razorpay\", \"Gocashfree\", \"Juspay\" , \"Phonepe\", \"PAYTMWALLETAD\"]}")
        /** Notify
         *
         * */
        communicationInterface.sendResponseEvent(requestId, result.map { it as Any })
        return result
    }


    companion object {
        private val TAG = PGPaymentManager::class.java.name
    }
}
