/*
 * Asks the Identity sign-in client for the phone-number hint PendingIntent and starts it through
 * either a request code or an ActivityResultLauncher. Both overloads share launch. On any failure
 * launch finishes the activity and emits an error under the callback ID, so the caller is answered
 * even though no activity result will follow.
 */
package com.bralanor.pggoogleapi.utils

import android.app.Activity
import android.app.PendingIntent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity

/** The phone-number hint picker of the Identity API. */
internal object NewPhonePickerUtils {

    fun showNewPhonePicker(activity: Activity, requestCode: Int, callbackID: String) =
        launch(activity, callbackID) { activity.startIntentSenderForResult(it.intentSender, requestCode, null, 0, 0, 0) }

    fun showNewPhonePicker(activity: Activity, resultLauncher: ActivityResultLauncher<IntentSenderRequest>, callbackID: String) =
        launch(activity, callbackID) { resultLauncher.launch(IntentSenderRequest.Builder(it).build()) }

    /**
     * The intent arrives asynchronously in the success listener, so errors from starting it are
     * caught there and never reach the caller.
     */
    private fun launch(activity: Activity, callbackID: String, start: (PendingIntent) -> Unit) {
        Identity.getSignInClient(activity).getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest.builder().build())
            .addOnSuccessListener {
                try {
                    start(it)
                } catch (e: Exception) {
                    activity.finish()
                    LoginPickerUtils.emit(false, null, GoogleApiErrorCode.GAPI_SENDINTENT_ERROR_CODE, e.message, callbackID)
                }
            }
            .addOnFailureListener {
                activity.finish()
                LoginPickerUtils.emit(false, null, GoogleApiErrorCode.GAPI_PHONEHINTFAILED_ERROR_CODE, it.message, callbackID)
            }
    }
}
