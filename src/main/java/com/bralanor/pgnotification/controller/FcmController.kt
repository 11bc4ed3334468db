/*
 * Fetches the Firebase Cloud Messaging registration token as soon as a controller is constructed
 * and passes a non-empty token to the communication interface. The request is asynchronous, so
 * onReceiveEvent is called later. A failed or cancelled fetch is only logged and never reaches the
 * interface.
 */
package com.bralanor.pgnotification.controller

import android.util.Log
import com.bralanor.pgnotification.communication.CommunicationInterface
import com.google.firebase.messaging.FirebaseMessaging

/**
 * FCM Controller to handle FCM Tokens
 */
class FcmController(val mCommunicationInterface: CommunicationInterface) {
    private val TAG = "FcmController"

    init {
        // Listeners are attached to the token task, and an empty token is logged but not
        // forwarded.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            // check that the token is not empty
            if (token.isNotEmpty()) {
                Log.d(TAG, "Retrieve token successful : $token")
                notifyToken(token)
            } else {
                Log.d(TAG, "Token should not be null...")
            }
        }.addOnFailureListener { e: java.lang.Exception? ->
            run {
                Log.e(TAG, "Exception is :: " + e?.message)
            }
        }.addOnCanceledListener {
            Log.e(TAG, "Token collection is cancelled")
        }
    }

    fun notifyToken(token: String) {
        mCommunicationInterface.onReceiveEvent(token)
    }
}
