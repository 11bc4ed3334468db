/*
 * Shows a layout with one button; tapping it sends a fixed exit-code message through
 * DynamicFeatureCommunicator.sendMessageToRN as a PGEvent and then closes the activity.
 */
package com.bralanor.dynamicpoker.ui

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.dynamicPoker.R
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import com.google.gson.Gson

import org.json.JSONObject

class PokerDummyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poker_dummy)

        // The model is built once in onCreate and reused on every click, so its key and payload
        // never change between taps.
        val nativeToJSHandlerModel = NativeToJSHandlerModel().apply {
            key = "POKER_EXIT_CODE"
            payload = "poker"
        }

        findViewById<Button>(R.id.button)!!.apply {
            setOnClickListener {
                val eventInfo = EventInfo("na","na")
                val jsonPayload = JSONObject().apply {
                    put(
                        "methodName",
                        "NativeToJSHandlerPoker"
                    )
                    // The model is serialized by Gson into a string, so the outer JSON carries the
                    // inner JSON as an escaped string value rather than a nested object.
                    put(
                        "message",
                        Gson().toJson(nativeToJSHandlerModel).toString()
                    )
                }.toString()
                DynamicFeatureCommunicator.sendMessageToRN(PGEvent(eventInfo, jsonPayload, EventInfo("na","na")))
                // The activity finishes right after the send, so it closes after one tap.
                finish()
            }
        }
    }
}
