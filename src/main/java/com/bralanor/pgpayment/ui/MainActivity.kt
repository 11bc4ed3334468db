/*
 * Starts a test payment request each time the activity starts: it builds a sandbox PaymentConfig,
 * creates a PGPaymentCommunicationManager on a fresh PGEventBus and posts a RETURN_UPI_APPS event
 * with an empty JSON payload. Responses arrive through the default greenrobot EventBus at
 * onResponse, which only logs them.
 */
package com.bralanor.pgpayment.ui

import android.app.Activity
import android.os.Bundle
import android.util.Log
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpayment.R
import com.bralanor.pgpayment.comm.external.PGPaymentCommunicationManager
import com.bralanor.pgpayment.enum_.RequestType
import com.bralanor.pgpayment.sdk.PaymentConfig
import org.json.JSONObject

class MainActivity : Activity() {

    private val TAG = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, so the guard prevents a second
        // registration, which EventBus rejects; the test call is still repeated each time.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        testPaymentCall()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun testPaymentCall() {
        val pgeventBus = PGEventBus()
        val customDetails = hashMapOf<String, String>()

        val paymentConfig = PaymentConfig("1234",
            "RC",
            customDetails,
            "https://m.sample-site.example",
            null,
            "sandbox")

        // The manager is created on the same pgeventBus before the event is posted, and no
        // reference to it is kept.
        PGPaymentCommunicationManager(this@MainActivity,
            "Juspay",
            paymentConfig, pgEventBus = pgeventBus)
        Log.e("Payment", "oncreate")

        val payrequestload = JSONObject();
        val pgeventinfo = EventInfo(RequestType.RETURN_UPI_APPS.toString(), "payment")

        // The third argument names the reply event, UPI_APPS_RESPONSE, addressed to "client".
        pgeventBus.postEvent(
            PGEvent(pgeventinfo, payrequestload.toString(), EventInfo("UPI_APPS_RESPONSE", "client"))
        )
    }

    @Subscribe
    fun onResponse(pgEvent: PGEvent) {
        Log.e("Payment Main", pgEvent.toString())
    }

}
