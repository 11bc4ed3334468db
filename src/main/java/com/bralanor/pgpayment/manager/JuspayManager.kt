package com.bralanor.pgpayment.manager

import android.content.Context
import com.bralanor.pgpayment.comm.internal.RxBusData
import com.bralanor.pgpayment.comm.internal.RxBusJuspay
import com.bralanor.pgpayment.sdk.PaymentConfig
import `in`.juspay.services.HyperServices
import org.json.JSONObject
import java.util.UUID

/**
 * Holds the one Juspay HyperServices that JuspayContainerActivity processes with. Its answers go
 * on RxBusJuspay: a process result is published as result 2 (what the controllers wait for) and
 * the container is asked to close with request 3.
 */
object JuspayManager {
    var hyperServices: HyperServices? = null
        private set

    fun initJuspay(context: Context, paymentConfig: PaymentConfig) {
        val services = HyperServices(context)
        val payload = JSONObject()
            .put("requestId", UUID.randomUUID().toString())
            .put("service", "in.juspay.hyperapi")
            .put("payload", JSONObject()
                .put("action", "initiate")
                .put("customerId", paymentConfig.userId)
                .put("merchantId", paymentConfig.juspayConfig?.merchantId)
                .put("clientId", paymentConfig.juspayConfig?.clientId)
                .put("environment", paymentConfig.juspayConfig?.environment))
        services.initiate(payload) { onEvent(it) }
        hyperServices = services
    }

    private fun onEvent(data: JSONObject) {
        if (data.optString("event") == "process_result") {
            RxBusJuspay.getInstance().publishResult(RxBusData(2, data.optJSONObject("payload") ?: JSONObject()))
            RxBusJuspay.getInstance().publishRequest(RxBusData(3, data))
        }
    }
}
