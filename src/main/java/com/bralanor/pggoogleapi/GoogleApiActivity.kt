/*
 * The starting intent chooses the picker, its request code and the callback ID. onCreate launches
 * the picker and logs a shown event. onActivityResult logs a click event, then maps the result
 * code to the picked value or to an error code and message. It emits that outcome under the
 * callback ID and finishes. After recreation from saved state nothing is launched again; the
 * pending result still arrives in onActivityResult.
 */
package com.bralanor.pggoogleapi

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import com.bralanor.pggoogleapi.utils.GoogleApiErrorCode
import com.bralanor.pggoogleapi.utils.GoogleApiErrorMsg
import com.bralanor.pggoogleapi.utils.GoogleApiEventType
import com.bralanor.pggoogleapi.utils.LoginPickerUtils
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialsApi
import com.google.android.gms.auth.api.identity.Identity

/**
 * Shows no UI of its own: it opens the phone-number or account picker and posts what was picked,
 * or the error, through LoginPickerUtils.emit, then finishes.
 */
class GoogleApiActivity : Activity() {
    /**
     * Both are read again in every onCreate, recreation included, so a result arriving after a
     * restore still goes to the right caller under the right picker mode.
     */
    private var callbackID = ""
    private var useOldPhonePicker = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A status-bar colour or window failure is only printed, so the picker still opens.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor(LoginPickerUtils.COLOR_STATUSBAR)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        callbackID = intent.getStringExtra("callbackID") ?: ""
        useOldPhonePicker = intent.getBooleanExtra("useOldPhonePicker", false)
        // After recreation the picker started by the first onCreate is still pending, so launching
        // again would open a second one.
        if (savedInstanceState != null) return
        val pickerType = intent.getStringExtra("pickerType")
        if (pickerType == GoogleApiEventType.ACTION_NAME_PHONE) {
            // reqCode falls back to 1001 for the phone picker and 1002 for the account picker.
            LoginPickerUtils.showPhonePicker(this, intent.getIntExtra("reqCode", PHONE_REQUEST), callbackID, useOldPhonePicker)
        } else {
            LoginPickerUtils.showEmailPicker(this, intent.getIntExtra("reqCode", EMAIL_REQUEST), callbackID)
        }
        LoginPickerUtils.sendAnalyticsEvent(LoginPickerUtils.EVENT_NAME_SHOWN, pickerType ?: "", false, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The branch is chosen from the starting intent's picker type, not from requestCode, so a
        // custom reqCode does not change how the result is read.
        val pickerType = intent.getStringExtra("pickerType") ?: ""
        val phone = pickerType == GoogleApiEventType.ACTION_NAME_PHONE
        // The two flags record whether the user chose another account and whether a value came
        // back.
        LoginPickerUtils.sendAnalyticsEvent(LoginPickerUtils.EVENT_NAME_CLICK, pickerType,
            resultCode == CredentialsApi.ACTIVITY_RESULT_OTHER_ACCOUNT, resultCode == RESULT_OK)
        try {
            when {
                // With the old picker the number is the id of the returned Credential. With the
                // new one the Identity client reads it from the intent and can throw, which lands
                // in the catch below.
                resultCode == RESULT_OK && phone -> LoginPickerUtils.emit(true,
                    if (useOldPhonePicker) data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)?.id
                    else Identity.getSignInClient(this).getPhoneNumberFromIntent(data), callbackID = callbackID)
                // Any other OK result comes from the account picker and carries the chosen account
                // name.
                resultCode == RESULT_OK -> LoginPickerUtils.emit(true, data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), callbackID = callbackID)
                resultCode == CredentialsApi.ACTIVITY_RESULT_OTHER_ACCOUNT -> LoginPickerUtils.emit(false, null,
                    GoogleApiErrorCode.GAPI_OTHERACCOUNT_ERROR_CODE, GoogleApiErrorMsg.GAPI_NONEOFTHEABOVE_ERROR, callbackID)
                resultCode == CredentialsApi.ACTIVITY_RESULT_NO_HINTS_AVAILABLE -> LoginPickerUtils.emit(false, null,
                    GoogleApiErrorCode.GAPI_NOHINTSAVAILABLE_ERROR_CODE, GoogleApiErrorMsg.GAPI_NOHINTS_AVAILABLE_ERROR, callbackID)
                else -> LoginPickerUtils.emit(false, null, GoogleApiErrorCode.GAPI_RESULTCANCELED_ERROR_CODE,
                    if (phone) GoogleApiErrorMsg.GAPI_PHONEHINTCANCELED_ERROR else GoogleApiErrorMsg.GAPI_RESULTCANCELED_ERROR, callbackID)
            }
        } catch (e: Exception) {
            // A failure while reading the result is still reported, as a phone or email hint
            // failure carrying the exception message.
            LoginPickerUtils.emit(false, null,
                if (phone) GoogleApiErrorCode.GAPI_PHONEHINTFAILED_ERROR_CODE else GoogleApiErrorCode.GAPI_EMAILHINTFAILED_ERROR_CODE, e.message, callbackID)
        }
        // Runs after the catch too, so every result ends the activity.
        finish()
    }

    companion object {
        /**
         * Default request codes for when the intent has no reqCode; onActivityResult does not
         * compare against them.
         */
        const val PHONE_REQUEST = 1001
        const val EMAIL_REQUEST = 1002
    }
}
