/*
 * Runs a Juspay HyperServices payment process inside a container activity and reports results back
 * over RxBusJuspay. onCreate takes the shared HyperServices instance from JuspayManager,
 * subscribes to the RxBusJuspay request stream and then wraps the intent's payload as an event-2
 * request. Requests from the intent and from the bus therefore both reach handleJuspayRequest. Bus
 * subscriptions are collected in compositeDisposable, and onDestroy hands the activity to
 * resetActivity and disposes them. A back press that HyperServices does not consume publishes an
 * event-4 result through handleResponse.
 */
package com.bralanor.pgpayment.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bralanor.pgpayment.R
import com.bralanor.pgpayment.comm.internal.RxBusData
import com.bralanor.pgpayment.comm.internal.RxBusJuspay
import com.bralanor.pgpayment.manager.JuspayManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import `in`.juspay.services.HyperServices
import org.json.JSONObject

class JuspayContainerActivity : FragmentActivity() {
    /**
     * Set from JuspayManager in onCreate; while it is null, every event-2 request ends in
     * sendErrorEvent.
     */
    private var hyperServices: HyperServices? = null
    private val compositeDisposable = CompositeDisposable()
    private var loaderLayout: View? = null


    private fun getDataFromIntent() {
        val intent = intent
        val bundle = intent.extras
        // A missing "payload" key falls back to "{}", which gives an empty JSONObject; a malformed
        // string makes the constructor throw JSONException.
        val payload = bundle?.getString("payload", "{}")
        val dataObject = JSONObject(payload!!)
        // Wrapping the intent data as event id 2 sends it down the same start path as a request
        // from the bus.
        handleJuspayRequest(
            RxBusData(
                2,
                dataObject
            )
        )

    }

    private fun getRequestObserver(): Observer<RxBusData> {
        return object : Observer<RxBusData> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
                // Adding the disposable here is what lets onDestroy cancel the subscription.
                compositeDisposable.add(d)
            }

            override fun onNext(juspayBus: RxBusData) {
                Log.d("Acr", "Bus received" + juspayBus)
                handleJuspayRequest(juspayBus)
            }

            override fun onError(e: Throwable) {
                Log.d("Acr", "Bus error" + e)
            }

        }
    }

    // Event 2 starts a Juspay process, event 3 closes this activity
    private fun handleJuspayRequest(juspayBus: RxBusData) {
        // Ids other than 2 and 3 fall through with no action.
        when (juspayBus.eventId) {
            2 -> {
                // Stays false only when hyperServices is null, which the check after this block
                // turns into an error event.
                var isPaymentProcessed = false
                if (hyperServices != null) {
                    if (!hyperServices!!.isInitialised) {
                        // The orderId is read from a nested "payload" object; if that object is
                        // absent the safe call passes null to sendErrorEvent.
                        val reqJsonObj = juspayBus.jsonObject.optJSONObject("payload")
                        sendErrorEvent(reqJsonObj?.optString("orderId"))
                        isPaymentProcessed = true
                    } else {
                        Log.d("Acr", "JuspayActivity processStart")
                        // process receives the whole request object, including the nested payload.
                        hyperServices?.process(
                            this,
                            juspayBus.jsonObject
                        )
                        isPaymentProcessed = true
                    }
                }

                if (!isPaymentProcessed) {
                    val reqJsonObj = juspayBus.jsonObject.optJSONObject("payload")
                    sendErrorEvent(reqJsonObj?.optString("orderId"))
                }
            }

            3 -> {
                try {
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


        }
    }

    /**
     * Every event, including null, is published to RxBusJuspay first; only event id 2 then
     * finishes the activity here, so the back-press event 4 is published without calling finish.
     */
    private fun handleResponse(juspayEvent: RxBusData?) {
        RxBusJuspay.getInstance().publishResult(juspayEvent)

        juspayEvent?.let { eventBus ->
            when (eventBus.eventId) {
                2 -> {
                    finish()
                }
            }

        }
    }

    private fun initiateRxBusJuspayListeners() {
        // Observing on the main thread means handleJuspayRequest, and the process and finish calls
        // it makes, run on the UI thread.
        RxBusJuspay.getInstance().listenRequest()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(getRequestObserver())
    }

    private fun sendErrorEvent(oid: String?) {
        Log.d("Acr", "JuspayActivity something went wrong")
    }


    fun hideLoader() {
        // The safe call makes this do nothing while loaderLayout is null.
        loaderLayout?.visibility = View.GONE
    }

    override fun onBackPressed() {
        val backHandled = hyperServices?.onBackPressed()
        // The back press goes through unless HyperServices reports it handled. A null result,
        // when no instance is set, also lets it through.
        if (backHandled != true) {
            super.onBackPressed()
            handleResponse(
                RxBusData(
                    4,
                    JSONObject()
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("Acr", "JuspayActivity ONCREATE")
        setContentView(R.layout.activity_juspay_container)
        setupView()
        // Assigned before the listener is attached and before the intent is read, so the first
        // request already sees the instance.
        hyperServices = JuspayManager.hyperServices
        initiateRxBusJuspayListeners()
        getDataFromIntent()

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("Acr", "JuspayActivity ON DESTROY")

        // The HyperServices instance is held by JuspayManager and can outlive this activity, so
        // the activity is handed to resetActivity before teardown.
        hyperServices?.resetActivity(this)

        // Disposing stops further bus requests from reaching this destroyed activity.
        compositeDisposable.dispose()
    }

    fun showLoader() {
        loaderLayout?.visibility = View.VISIBLE
    }

    private fun setupView() {
    }
}
