/*
 * Provides a test launcher with two buttons: one starts DynamicFeatureCommunicator.RNIntent and
 * closes this screen, while the other has a listener that does nothing.
 */
package com.bralanor.coregame

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator

class TestActivity : AppCompatActivity() {
    private val TAG: String = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // findViewById returns null when the id is absent, and the safe call then skips attaching
        // the listener.
        findViewById<Button>(R.id.btn_moduleTestActivity)
            ?.setOnClickListener(View.OnClickListener{
                    view: View? ->
                startActivity(DynamicFeatureCommunicator.RNIntent)
                // Finishing removes this screen from the back stack, so pressing back does not
                // return to it.
                finish()
            })
        findViewById<Button>(R.id.btn_UnityTestActivity)
            ?.setOnClickListener(View.OnClickListener{
                    view: View? ->
            })
    }



}
