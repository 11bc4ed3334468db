/*
 * Provides a test screen that inflates its layout, registers itself as the current activity with
 * KrakenApplication and then initializes SoLoader for native library loading.
 */
package com.bralanor.coregame

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.soloader.SoLoader
import com.bralanor.coregame.common.communication.nativecomm.NativeCommunicationInterface
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.google.gson.Gson

class ModuleTestActivity : AppCompatActivity() {
    private var rnCommunicationBridge: NativeCommunicationInterface.Controller? = null
    private val pgEventBus: PGEventBus = PGEventBus()
    /**
     * Built with Gson when the activity is constructed, as the JSON form of an EventInfo made from
     * two fixed strings.
     */
    val callbackInfo = Gson().toJson(EventInfo("unity_callback", "unity_native_callback"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_test)
        KrakenApplication.setCurrentActivity(this);
        SoLoader.init(applicationContext, false);
    }

}
