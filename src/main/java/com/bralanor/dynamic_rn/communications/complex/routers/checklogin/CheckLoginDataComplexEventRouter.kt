/*
 * Handles the CHECK_LOGIN_DATA event. The handler acts only when the current activity is an
 * RNActivity. It puts the payload's "data" string on that activity's intent as "value" and writes
 * the whole string to preferences. It then parses the string for a challenge and a login id, each
 * stored under its own key. Every write goes to the "sprefLoggedInOnce" preference file through
 * PreferenceManager, and the raw string is saved before any parsing.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.checklogin

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class CheckLoginDataComplexEventRouter : ComplexEventRouter {

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        // Every event name is logged, but names other than CHECK_LOGIN_DATA cause no further
        // action.
        Logger.d(TAG, "route:: ${pgEvent.eventData.name}")

        when (pgEvent.eventData.name) {
            "CHECK_LOGIN_DATA" -> {
                Logger.d(TAG, "CHECK_LOGIN_DATA")
                setLoginDataAndFireSpEvent(pgEvent)
            }
        }
    }

    /**
     * Stores the raw data string under "check_login_data"; apart from the log line, this
     * preference write is all the method does.
     */
    private fun generateSpEvent(data: String) {
        Logger.d(TAG, "generateSpEvent")
        PreferenceManager.getInstance().setString(
            KrakenApplication.getApplicationContext(),
            "sprefLoggedInOnce",
            "check_login_data",
            data
        )
    }

    /**
     * Blank data skips all writes. Malformed JSON is caught and printed, so earlier stored values
     * stay as they were and the caller continues.
     */
    private fun saveLoginData(data: String)
    {
        try{
            if (data.isNotBlank())
            {
                val dataObject = JSONObject(data)

                // optString gives a blank value when the key is missing, which the check below
                // treats as nothing to save.
                val challenge = dataObject.optString(CHALLENGE)
                if (challenge.isNotBlank())
                {
                    Logger.d(TAG, "saveLoginChallenge")
                    PreferenceManager.getInstance().setString(
                        KrakenApplication.getApplicationContext(),
                        "sprefLoggedInOnce",
                        "loginChallenge",
                        challenge
                    )
                }

                // For example, {"loginid":"abc"} stores "abc" under "username" and leaves
                // "loginChallenge" unchanged.
                val loginId = dataObject.optString(LOGIN_ID)
                if (loginId.isNotBlank())
                {
                    Logger.d(TAG, "saveLoginId = $loginId")
                    PreferenceManager.getInstance().setString(
                        KrakenApplication.getApplicationContext(),
                        "sprefLoggedInOnce",
                        "username",
                        loginId
                    )
                }
            }
        }catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    /**
     * Does nothing when there is no current activity or it is not an RNActivity. The JSONObject
     * parse here is outside any try, so a non-JSON payload throws to the caller.
     */
    private fun setLoginDataAndFireSpEvent(pgEvent: PGEvent) {
        val currentActivity = KrakenApplication.getCurrentActivity()
        currentActivity?.let {
            if (it is RNActivity) {
                val intent = it.intent
                val payloadData = JSONObject(pgEvent.payloadInfo)
                val data = payloadData.optString("data")
                intent.putExtra("value", data)
                it.intent = intent
                // The raw string is saved before saveLoginData runs, so a parse failure there
                // still leaves "check_login_data" written.
                generateSpEvent(data)
                saveLoginData(data)
            }
        }
    }

    companion object {
        const val TAG = "LoginDataComplex"
        val supportedEvents = listOf("CHECK_LOGIN_DATA")
        const val CHALLENGE = "challenge"
        const val LOGIN_ID = "loginid"
    }
}
