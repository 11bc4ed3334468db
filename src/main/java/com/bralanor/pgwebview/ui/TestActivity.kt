/*
 * Hosts a test screen that joins a PGEventBus as a module of type "client". It inflates its layout
 * in onCreate, registers itself with the bus in onStart, and then logs the data and payload of
 * each PGEvent delivered to its @Subscribe handler; convert hands events back unchanged.
 */
package com.bralanor.pgwebview.ui

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.Subscribe
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgwebview.R

class TestActivity : AppCompatActivity(), PGModuleInterface {


    private val TAG = "TestActivity"

    /**
     * Each activity instance builds its own PGEventBus, and this is the object that onStart
     * registers with.
     */
    val eventBus = PGEventBus()

    val webviewId = "1012"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_test)
    }

    override fun onStart() {
        super.onStart()
        eventBus.register(this)
    }

    override fun getType() = "client"

    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        TODO("Not yet implemented")
    }

    /**
     * As a greenrobot EventBus handler, this receives events only once register has run in
     * onStart.
     */
    @Subscribe
    fun subscribeResponse(event : PGEvent) {
        Log.e(TAG, "subscribeResponse :: Event Received")
        Log.e(TAG, "subscribeResponse :: Event EventInfo is :: " + event.eventData)
        Log.e(TAG, "subscribeResponse :: Event Payload is :: " + event.payloadInfo)
    }

    override fun convert(pgEvent : PGEvent) : PGEvent? {
        // This is an identity conversion: the same event object is returned, never null.
        return pgEvent
    }
}
