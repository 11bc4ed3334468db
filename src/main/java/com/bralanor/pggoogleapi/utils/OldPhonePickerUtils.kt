/*
 * Builds a Credentials API hint request limited to phone numbers and starts its PendingIntent
 * through a request code or an ActivityResultLauncher; both overloads share launch.
 */
package com.bralanor.pggoogleapi.utils

import android.app.Activity
import android.app.PendingIntent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest

/** The phone-number hint picker of the Credentials API. */
internal object OldPhonePickerUtils {

    fun showOldPhonePicker(activity: Activity, requestCode: Int, callbackID: String) =
        launch(activity, callbackID) { activity.startIntentSenderForResult(it.intentSender, requestCode, null, 0, 0, 0) }

    fun showOldPhonePicker(activity: Activity, resultLauncher: ActivityResultLauncher<IntentSenderRequest>, callbackID: String) =
        launch(activity, callbackID) { resultLauncher.launch(IntentSenderRequest.Builder(it).build()) }

    private fun launch(activity: Activity, callbackID: String, start: (PendingIntent) -> Unit) {
        // Everything here runs synchronously, so one try covers both building and starting the
        // picker. On failure the activity is finished before the error is emitted, so no empty
        // activity stays open.
        try {
            val hintRequest = HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build()
            start(Credentials.getClient(activity).getHintPickerIntent(hintRequest))
        } catch (e: Exception) {
            e.printStackTrace()
            activity.finish()
            LoginPickerUtils.emit(false, null, GoogleApiErrorCode.GAPI_SENDINTENT_ERROR_CODE, e.message, callbackID)
        }
    }
}
