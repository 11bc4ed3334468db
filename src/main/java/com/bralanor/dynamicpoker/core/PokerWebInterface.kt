/*
 * Exposes one JavaScript-callable method to a WebView page and routes each message by its key.
 * Exit codes, table acks and vendor journeys go to the optional callback. Analytics events and
 * balance requests go to the two use cases. Keys other than the five listed are dropped without a
 * log or error.
 */
package com.bralanor.dynamicpoker.core

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface

import com.bralanor.dynamicpoker.core.communication.OnPokerCommunicateEventInterface
import com.bralanor.dynamicpoker.core.models.GetBalanceUseCase
import com.bralanor.dynamicpoker.core.models.SendBIEventUseCase

import org.json.JSONException

class PokerWebInterface constructor(val context: Context,val callback:OnPokerCommunicateEventInterface?,val getBalanceUseCase: GetBalanceUseCase,val sendBIEventUseCase: SendBIEventUseCase) {
    @JavascriptInterface
    @Throws(JSONException::class)
    fun communicate(key: String,payload:String) {
        Log.d(PokerWebInterface::class.simpleName,"Communicate call " + key + "  " + payload)
        // With a null callback, three of the keys become no-ops, but BI_EVENT and GET_BALANCE
        // still reach their use cases.
        when(key){
            "LAUNCH_VENDOR_JOURNEYS"->{
                callback?.triggerVendorJourneys(key,payload)
            }
            "POKER_EXIT_CODE" -> {
                callback?.onExitCode(key,payload)
            }
            "BI_EVENT" ->{
                sendBIEventUseCase.sendEvent(key,payload)
            }
            "LOAD_TABLE_ACK" ->{
                callback?.onTableAck(payload)
            }
            "GET_BALANCE" ->{
                getBalanceUseCase.getBalance(key,payload)
            }
        }
    }
}
