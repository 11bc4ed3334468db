/*
 * Records a successful add-cash report in analytics and answers the caller with a fixed success
 * event. route passes straight to handleAddCashSuccess, which sets a shared flag on PCGameRouter,
 * reads the payload fields, logs them to Firebase Analytics and replies through the
 * ComplexLayerCommInterface. If parsing fails, the exception goes to Crashlytics and the caller
 * gets the same reply.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.addcashsuccess

import android.content.Context
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.analytics.firebase.FirebaseAnalyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.dynamic_rn.communications.complex.routers.pc.PCGameRouter
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject

class AddCashSuccessComplexEventRouter {

    companion object {
        private const val TAG = "AddCashSuccessRouter"

        val supportedEvents: List<String> = listOf(
            "ADD_CASH_SUCCESS"
        )
    }

    private fun generateAddCashSuccessEvent(): PGEvent {
        val eventInfo = EventInfo("ADD_CASH_SUCCESS")
        // The reply payload is always {"isSuccess":true,"result":"{}"}, where "result" holds the
        // text "{}" and not a nested object.
        val payload = JSONObject().apply {
            put("isSuccess", true)
            put("result", "{}")
        }
        val callbackInfo = EventInfo(type = NativeRNCommController.TYPE)
        return PGEvent(eventInfo, payload.toString(), callbackInfo)
    }

    private fun handleAddCashSuccess(context: Context, clci: ComplexLayerCommInterface, pgEvent: PGEvent) {
        try {
            // This is set before any parsing, so the flag becomes true even when the payload is
            // malformed and the catch branch runs.
            PCGameRouter.addCashSucess = true
            val payload = JSONObject(pgEvent.payloadInfo)
            // optBoolean gives false for a missing key and optDouble below gives NaN, so neither
            // of these reads throws.
            val isFirstDeposit = payload.optBoolean("ftd")
            val currency = payload.optString("currency")
            val value = payload.optDouble("value")
            var intendedCowAmount: Double? = null
            try {
                intendedCowAmount = payload.optString("intendedCowAmount").toDouble()
            } catch (e:Exception) {
                e.printStackTrace()
            }
            var actualCowAmount: Double? = null
            try {
                actualCowAmount = payload.optString("actualCowAmount").toDouble()
            } catch (e:Exception) {
                e.printStackTrace()
            }
            var wtdAmount: Double? = null
            try {
                wtdAmount = payload.optString("wtdAmount").toDouble()
            } catch (e:Exception) {
                e.printStackTrace()
            }

            Logger.d("logEventAddCash", "isFirstDeposit $isFirstDeposit, " +
                    "currency $currency, value $value, intendedCowAmount $intendedCowAmount," +
                    " actualCowAmount $actualCowAmount, wtdAmount $wtdAmount");
            FirebaseAnalyticsUtility.logEventAddCash(
                isFirstDeposit, currency, value,
                intendedCowAmount, actualCowAmount, wtdAmount)
            clci.onRouterResponse(generateAddCashSuccessEvent(), true, true)
        } catch (exe: Exception) {
            Logger.e(TAG, "handleAddCashSuccess :: Got Exception while parsing Data :: ${exe.printStackTrace()}")
            FirebaseCrashlytics.getInstance().recordException(exe)
            clci.onRouterResponse(generateAddCashSuccessEvent(), true,true)
        }
    }

    fun route(context: Context, commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        handleAddCashSuccess(context, commInterface, pgEvent)
    }
}
