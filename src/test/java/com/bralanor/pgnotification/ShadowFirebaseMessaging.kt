package com.bralanor.pgnotification

import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Google Play services' part in the app's FCM token request, which Robolectric doesn't have: the
 * request is held until the test answers it with a token.
 */
@Implements(FirebaseMessaging::class)
class ShadowFirebaseMessaging {
    @Implementation
    fun getToken(): Task<String> = TaskCompletionSource<String>().also { request = it }.task

    companion object {
        private var request: TaskCompletionSource<String>? = null

        /** Answers the app's latest token request; its listeners run on the main looper. */
        fun answer(token: String) {
            request!!.setResult(token)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
