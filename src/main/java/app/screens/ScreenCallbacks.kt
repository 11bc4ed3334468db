/*
 * Sends four callbacks to one host object: running a UI block against the native view hierarchy,
 * wiring an analytics connector listener, forwarding a bundle, and finishing an in-app review.
 * Each method casts host to the type that method needs. A call throws ClassCastException if host
 * is not that type. All state is read from and written to host.
 */
package app.screens

import android.os.Bundle
import android.util.Log
import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock
import com.bralanor.coregame.common.utility.appreview.AppReviewListener
import com.bralanor.coregame.common.utility.appreview.InAppReviewUtility
import com.swmansion.rnscreens.ScreenContainer
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ScreenCallbacks(
    val host: Any?
) : rm.a_2, mn.a_2.a_3, UIBlock,
    ol.a_2 {

    override fun execute(manager: NativeViewHierarchyManager) {
        (host as xq.n_2).apply {
            // Only IllegalViewOperationException is caught and printed. Any other exception from
            // resolving or updating the view leaves execute.
            try {
                // a is the node's view tag
                val view = manager.resolveView(a)
                // Views that are not a ScreenContainer are left untouched.
                if (view is ScreenContainer) {
                    view.i()
                }
            } catch (e: IllegalViewOperationException) {
                e.printStackTrace()
            }
        }
    }

    override fun b(deferredProxy: mn.b_2) {
        (host as pm.a_2).apply {
            gj.i0_2.b.d("AnalyticsConnector now available.")
            val analyticsConnector = deferredProxy.get() as km.a_2
            val connectorWrapper = rm.e_2(analyticsConnector)

            val listener = pm.b_2()
            // Registration is tried with origin "clx" first. A null result leads to a retry with
            // "crash", and a non-null retry also logs a warning. Only a non-null result from
            // either attempt counts as registered.
            var registration = analyticsConnector.e("clx", listener)
            if (registration == null) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null)
                }
                registration = analyticsConnector.e("crash", listener)
                if (registration != null) {
                    Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null)
                }
            }
            if (registration != null) {
                gj.i0_2.b.d("Registered Firebase Analytics listener.")
                val listenerSet = rm.d_2()
                val timeout = rm.c_2(connectorWrapper, TimeUnit.MILLISECONDS)
                // Inside apply, this is host, so the lock is on host. The cast of c throws if c is
                // not an ArrayList. Every item in c is copied into listenerSet before listener and
                // host receive the set and timeout.
                synchronized(this) {
                    (c as ArrayList<sm.a_2>).forEach {
                        listenerSet.b(it)
                    }
                    listener.b = listenerSet
                    listener.a = timeout
                    this.b = listenerSet
                    this.a = timeout
                }
            } else {
                gj.i0_2.b.k("Could not register Firebase Analytics listener; a listener is already registered.", null)
            }
        }
    }

    override fun g(bundle: Bundle?) {
        (host as pm.a_2).a.g(bundle)
    }

    //in-app-review callback
    override fun onComplete(task: ol.d_2) {
        InAppReviewUtility.onReviewTaskComplete(host as AppReviewListener, task)
    }
}
