/*
 * Connects the event bus to PGPaymentManager. Bus events are converted into typed request events.
 * Each typed event reaches a subscribed handler, which stores it in the shared eventMap under a
 * fresh random request id and then calls the manager with that id. Results come back through
 * sendResponseEvent: it subscribes to the Single, removes the stored event by id and posts a
 * response event whose body is a JSON PaymentResponsePayload. Registration with the bus happens on
 * construction, and delivery stops only after unregisterModule.
 */
package com.bralanor.pgpayment.comm.external

import android.app.Activity
import android.util.Log
import org.greenrobot.eventbus.Subscribe
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgpayment.PGPaymentManager
import com.bralanor.pgpayment.comm.external.events.CancelPaymentEvent
import com.bralanor.pgpayment.comm.external.events.FetchUpiEvent
import com.bralanor.pgpayment.comm.external.events.GatewayCapabilityiEvent
import com.bralanor.pgpayment.comm.external.events.InitSdkEvent
import com.bralanor.pgpayment.comm.external.events.InitWalletEvent
import com.bralanor.pgpayment.comm.external.events.InitiatePaymentEvent
import com.bralanor.pgpayment.comm.external.events.ReturnUpiAppsEvent
import com.bralanor.pgpayment.comm.external.events.UpiResponseBundleEvent
import com.bralanor.pgpayment.enum_.RequestType
import com.bralanor.pgpayment.sdk.PaymentConfig
import io.reactivex.SingleObserver
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import com.google.gson.Gson
import org.json.JSONException
import java.util.HashMap
import java.util.UUID

/**
 * activity, gateway and paymentConfig are only forwarded to PGPaymentManager, while getType
 * reports moduleType.
 */
class PGPaymentCommunicationManager(activity: Activity, gateway: String = "Juspay",
                                    paymentConfig: PaymentConfig, private val moduleType: String = EVENT_TYPE,
                                    private val pgEventBus: PGEventBus) : PGModuleInterface, CommunicationInterface {

    /**
     * Receives this instance, so the manager holds a reference back to this bridge.
     */
    private val pgPaymentManager: PGPaymentManager = PGPaymentManager(activity, gateway, paymentConfig, this)

    /**
     * Runs after pgPaymentManager is assigned, because Kotlin runs initializers in declaration
     * order.
     */
    init {
        Log.e("payment", "init called")
        // Every constructed instance registers itself, so each one receives bus events until
        // unregisterModule is called on it.
        pgEventBus.register(this)
    }

    /**
     * Returns null for unknown names, for a parse that yields null, and for any exception thrown
     * while converting. For example, a name of INIT_SDK goes through InitSdkEvent.parse, and a
     * null from parse makes the result null.
     */
    override fun convert(pgEvent: PGEvent): PGEvent? {
        try {
            // valueOf needs an exact, case-sensitive match and throws IllegalArgumentException
            // otherwise, which the catch below absorbs.
            val eventName = RequestType.valueOf(pgEvent.eventData.name)
            return when (eventName) {
                // Events without a payload are built directly, while those with one go through
                // parse and may come back null, so clone is applied only when parse succeeds.
                RequestType.START_FETCHING_UPI_APPS -> FetchUpiEvent().apply { clone(pgEvent) }
                RequestType.GATEWAY_CAPABILITIES -> GatewayCapabilityiEvent().apply { clone(pgEvent) }
                RequestType.INIT_SDK -> InitSdkEvent.parse(pgEvent)?.apply { clone(pgEvent) }
                RequestType.RETURN_UPI_APPS -> ReturnUpiAppsEvent.parse(pgEvent)?.apply { clone(pgEvent) }
                RequestType.INITIATE_PAYMENT -> InitiatePaymentEvent.parse(pgEvent)?.apply { clone(pgEvent) }
                RequestType.INITIALIZE_WALLETS -> InitWalletEvent().apply { clone(pgEvent) }
                RequestType.CANCEL_PAYMENT -> CancelPaymentEvent().apply { clone(pgEvent) }
                RequestType.UPI_RESPONSE_BUNDLE -> UpiResponseBundleEvent.parse(pgEvent)?.apply { clone(pgEvent) }
                else -> null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Defaults to "payment" unless another moduleType was passed in.
     */
    override fun getType(): String {
        return moduleType
    }

    @kotlin.jvm.Throws(InterruptedException::class)
    @Subscribe
    fun onReceiveReturnUpiAppsEvent(event: ReturnUpiAppsEvent) {
        // The event is stored before the manager is called. If the manager answers synchronously,
        // sendResponseEvent can then still find the event's eventData and callbackData.
        val requestId: String = uuid()
        eventMap[requestId] = event
        pgPaymentManager.getSupportedUpiApps(requestId,event.returnUpiAppPayload.gateway)
    }

    @kotlin.jvm.Throws(JSONException::class)
    @Subscribe
    fun onReceiveInitiatePaymentEvent(event: InitiatePaymentEvent) {
        val requestId: String = uuid()
        eventMap[requestId] = event
        pgPaymentManager.initiatePayment(requestId,event.initiatePaymentModel)
    }

    @kotlin.jvm.Throws(JSONException::class)
    @Subscribe
    fun onReceiveCancelEvent(event: CancelPaymentEvent) {
        val requestId: String = uuid()
        eventMap[requestId] = event
        pgPaymentManager.cancelPayment(requestId)
    }

    @Subscribe
    fun onReceiveGatewayCapabilityEvent(event: GatewayCapabilityiEvent) {
        val requestId: String = uuid()
        eventMap[requestId] = event
        pgPaymentManager.getGatewayCapability(requestId)
    }

    @Subscribe
    fun onReceiveFetchUpiEvent(event: FetchUpiEvent) {
        val requestId: String = uuid()
        eventMap[requestId] = event
        pgPaymentManager.fetchSupportedUpiApps(requestId)
    }

    @Subscribe
    fun onReceiveInitSdkEvent(event: InitSdkEvent) {
        val requestId: String = uuid()
        eventMap[requestId] = event
        pgPaymentManager.initSdk(requestId, event.initSdkPayload.gateway)
    }

    @Subscribe
    fun onReceiveInitWalletEvent(event: InitWalletEvent) {
        val requestId: String = uuid()
        eventMap[requestId] = event
        pgPaymentManager.initWallet(requestId)
    }

    @Subscribe
    @kotlin.jvm.Throws(JSONException::class)
    fun onReceiveUpiResponseEvent(event: UpiResponseBundleEvent) {
        val requestId: String = uuid()
        eventMap[requestId] = event
        pgPaymentManager.handleUpiResult(requestId,event.upiResponseDataModel)
    }

    /**
     * errorCode and errorMsg pass through unchanged on success. On error, errorMsg is replaced by
     * the exception message.
     */
    override fun sendResponseEvent(requestId: String, result: Single<Any>, errorCode:Int?, errorMsg:String?) {
        result.subscribe(object : SingleObserver<Any> {
            override fun onSuccess(t: Any) {
                // Removal means each id is answered at most once. An unknown or already-removed id
                // gives null here, so the response is built with a default EventInfo and null
                // callbackData.
                val event = eventMap.remove(requestId)
                val data = PaymentResponsePayload(true, t, errorCode, errorMsg)
                val gson = Gson()
                // Gson serialises the payload's fields isSuccess, result, errorCode and errorMsg
                // into the event body.
                pgEventBus.postEvent(
                        PGEvent(event?.eventData ?: EventInfo(),
                                gson.toJson(data),
                                event?.callbackData
                        )
                                .convertToResponse()
                )
            }

            override fun onError(e: Throwable) {
                val event = eventMap.remove(requestId)
                // A Throwable with a null message yields the string "null" here, not a null
                // errorMsg.
                val data = PaymentResponsePayload(false, null, errorCode, e.message.toString())
                val gson = Gson()

                pgEventBus.postEvent(
                        PGEvent(event?.eventData ?: EventInfo(),
                                gson.toJson(data),
                                event?.callbackData
                        )
                                .convertToResponse()
                )
            }
            // Disposable is not kept, so the result cannot be cancelled from here.
            override fun onSubscribe(d: Disposable) {
            }
        })
    }

    /**
     * Entries already in eventMap are kept, so their responses can still be posted if they
     * complete.
     */
    fun unregisterModule() {
        pgEventBus.unregister(this)
    }

    companion object {
        private val TAG = PGPaymentCommunicationManager::class.java.name
        private const val EVENT_TYPE = "payment"
        /**
         * Lives in the companion object, so all instances share it. An entry stays until its
         * Single succeeds or fails.
         */
        internal val eventMap = HashMap<String, PGEvent>()
    }

    /**
     * Each request id is a random UUID string, so ids from different handlers do not share a
     * counter.
     */
    fun uuid() = UUID.randomUUID().toString()

    /**
     * This module answers no synchronous requests.
     */
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        return null
    }
}
