/*
 * Handles an uncaught native exception passed through the exception handler library's interface.
 * The throwable and a breadcrumb log always go to Crashlytics first. Control then either redirects
 * to RNExceptionActivity or falls through to the previous handler. The redirect happens only when
 * the current activity is an RNActivity that is not finishing. In that case the process exits and
 * the previous handler is never called.
 */
package com.bralanor.dynamic_rn.rncore.util

import android.content.Intent
import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.dynamic_rn.rncore.ui.RNExceptionActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.masteratul.exceptionhandler.NativeExceptionHandlerIfc

class RNExceptionHandlerImpl : NativeExceptionHandlerIfc {
    private val TAG = "RNExceptionHandlerImpl"
    override fun handleNativeException(
        thread: Thread,
        throwable: Throwable,
        handler: Thread.UncaughtExceptionHandler?
    ) {
        Logger.d(TAG, "handleNativeException", true)
        FirebaseCrashlytics.getInstance()
            .recordException(throwable)
        val mCurrentActivity = KrakenApplication.getCurrentActivity()
        FirebaseCrashlytics.getInstance()
            .log(TAG + " throwable = " + throwable.message + " and thread = " + thread + " and activity = " + mCurrentActivity)

        // While a live RN screen is shown, replace the crash with the relaunch screen and kill the process
        mCurrentActivity?.takeIf {
            it is RNActivity
        }?.let { activity ->
            (activity as RNActivity).takeIf {
                !it.isFinishing
            }?.apply {
                FirebaseCrashlytics.getInstance()
                    .log(TAG + " :: Open RNExceptionActivity")
                // The trace is sent as text under the key that RNExceptionActivity reads, because
                // the Throwable object is not put in the intent.
                val e = Log.getStackTraceString(throwable)
                val reactBackIntent = Intent()
                reactBackIntent.setClass(mCurrentActivity, RNExceptionActivity::class.java)
                reactBackIntent.putExtra("stack_trace_string", e)
                reactBackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.startActivity(reactBackIntent)
                finish()
                System.exit(0)
                return@handleNativeException
            }
        }

        FirebaseCrashlytics.getInstance()
            .log(TAG + " :: Passing to original handler")
        // This runs when there is no current activity, when it is not an RNActivity, or when it is
        // finishing. If the previous handler is null, the exception is only recorded.
        handler?.uncaughtException(thread, throwable)

    }
}
