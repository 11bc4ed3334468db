/*
 * Shows the screen a React Native crash is redirected to. It reads the stack trace text from the
 * launching intent, logs it, and reports it to Crashlytics wrapped in a new Throwable. It then
 * offers a button that relaunches the app with that trace in the reason text.
 */
package com.bralanor.dynamic_rn.rncore.ui

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.dynamicRN.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

class RNExceptionActivity : AppCompatActivity() {
    private val TAG = "RNExceptionActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rnexception)
        Logger.d(TAG, "oncreate")
        var exception: String? = null
        try {
            // A missing extras bundle or key gives an empty string, so an empty trace is still
            // logged and recorded.
            exception = intent.extras?.getString("stack_trace_string") ?: ""
        } catch (ex: Exception) {
            exception = ""
            ex.printStackTrace()
        }

        exception?.let {
            Logger.e(TAG, "onCreate: RNExceptionActivity: Exception: \n ${it}")
            FirebaseCrashlytics.getInstance()
                .recordException(Throwable(it))
        }

        val relaunchButton: Button = findViewById<Button>(R.id.relaunchBtn)!!
        relaunchButton.setOnClickListener {
            Logger.d(TAG, "relaunchButton clicker")
            NativeUtil.relaunchApp(
                "RNExceptionActivity Force Relaunch because of $exception"
            )
        }
    }
}
