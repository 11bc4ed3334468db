/*
 * Turns crash and app-closed broadcasts into calls on PokerSession. A crash is logged and
 * forwarded as a BI event with timestamp, version and user, then reported to the comm interface; a
 * close is only reported.
 */
package com.g24x7.pokerlibrary.util

import pokermodel.BiEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import poker.bridge.PokerSession
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Date

class CrashReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.extras?.get("eventName")?.let { eventName ->
            if (eventName.equals("poker_app_crash")) {

                val biEvent = BiEvent("poker_app_crash", null)
                val biJson = JsonParser.parseString(Gson().toJson(biEvent)) as JsonObject
                // Falls back to the current time when the intent has no timestamp extra.
                biJson.addProperty("timestamp", intent.getLongExtra("timestamp", Date().time).toString())
                biJson.addProperty("appVersion", intent.getStringExtra("appVersion"))
                // The userId extra is stored under the key userName.
                biJson.addProperty("userName", intent.getStringExtra("userId"))
                Log.d("Poker", biJson.toString())
                PokerSession.forwardBiEvent(biJson.toString())
                PokerSession.commInterface?.onPokerCrashEvent(intent, 2004003)
            } else if (eventName.equals("poker_app_closed")) {
                PokerSession.commInterface?.onPokerAppClosed()
            }
        }
    }
}
