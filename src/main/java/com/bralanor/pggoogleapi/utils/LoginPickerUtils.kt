/*
 * Launches the Google phone-number and account (email) pickers and reports each launch as an
 * InternalGoogleApiResponse; it also sends picker analytics through PGEventBus. Each picker has
 * two entry points: one starts the activity with a request code, and one goes through an
 * ActivityResultLauncher. A launch that starts returns an ACTIVITYSTARTED response to the caller
 * only. Email launch failures go through emit, which also posts the failure on the default
 * EventBus. The user's actual choice comes back later through the activity result, not from these
 * methods.
 */
package com.bralanor.pggoogleapi.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest

import org.greenrobot.eventbus.EventBus

import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pggoogleapi.communication.GoogleApiCommunicationManager
import com.bralanor.pggoogleapi.communication.events.InternalGoogleApiResponse
import com.google.android.gms.common.AccountPicker

import org.json.JSONObject

internal object LoginPickerUtils {
    var COLOR_STATUSBAR = "#c91b12"
    private val TAG = "LoginPickerUtils"
    const val EVENT_NAME_CLICK = "click"
    const val EVENT_NAME_SHOWN = "shown"

    /**
     * Picks the old or new phone picker helper by useOldPicker and returns success with
     * ACTIVITYSTARTED once that helper returns. This result says nothing about what the helper did
     * inside.
     */
    internal fun showPhonePicker(
        activity: Activity,
        requestCode: Int,
        callbackID: String,
        useOldPicker: Boolean = false
    ): InternalGoogleApiResponse {
        if (useOldPicker) {
            OldPhonePickerUtils.showOldPhonePicker(activity, requestCode, callbackID)
        } else {
            NewPhonePickerUtils.showNewPhonePicker(activity, requestCode, callbackID)
        }
        // Returned without being posted to EventBus; only failures that go through emit are
        // posted.
        return getResponseObject(
            true,
            GoogleApiResult.ACTIVITYSTARTED,
            null,
            null,
            callbackID
        )
    }

    /**
     * Same as the request-code variant, but the helper launches through resultLauncher. The picker
     * result then reaches the launcher's registered callback rather than onActivityResult.
     */
    internal fun showPhonePicker(
        activity: Activity,
        resultLauncher: ActivityResultLauncher<IntentSenderRequest>,
        callbackID: String,
        useOldPicker: Boolean = false
    ): InternalGoogleApiResponse {

        if (useOldPicker) {
            OldPhonePickerUtils.showOldPhonePicker(activity, resultLauncher, callbackID)
        } else {
            NewPhonePickerUtils.showNewPhonePicker(activity, resultLauncher, callbackID)
        }
        return getResponseObject(
            true,
            GoogleApiResult.ACTIVITYSTARTED,
            null,
            null,
            callbackID
        )
    }


    /**
     * Builds an account chooser intent with default options, tags it with callbackID and starts it
     * under requestCode. On failure it finishes the host activity and returns the failure, which
     * emit also posts.
     */
    internal fun showEmailPicker(
        activity: Activity,
        requestCode: Int,
        callbackID: String
    ): InternalGoogleApiResponse {
        return try {
            val extras = Bundle()
            // The callbackID travels with the intent under the key "callbackID", so the result
            // handler can match the answer to its request.
            extras.putString("callbackID", callbackID)
            // No filters are set on the builder, so the chooser gets the library's default
            // options.
            val options = AccountPicker.AccountChooserOptions.Builder().build()
            val accountPickerIntent = AccountPicker.newChooseAccountIntent(options)
            accountPickerIntent.putExtras(extras)
            activity.startActivityForResult(accountPickerIntent, requestCode)
            getResponseObject(
                true,
                GoogleApiResult.ACTIVITYSTARTED,
                null,
                null,
                callbackID
            )
        } catch (e: ActivityNotFoundException) {
            // ActivityNotFoundException is caught before the general Exception, so it gets its own
            // error code. Every other exception falls to the handler below with
            // GAPI_UNKNOWN_ERROR_CODE.
            e.printStackTrace()
            Log.e(
                TAG,
                "Launching the PendingIntent failed"
            )
            // The host activity is closed before the failure is emitted, so callers must not use
            // it after a failed launch.
            activity.finish()
            return emit(
                false,
                null,
                GoogleApiErrorCode.GAPI_ACTIVITYNOTFOUND_ERROR_CODE,
                e.message,
                callbackID
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(
                TAG,
                "Launching the PendingIntent failed"
            )
            activity.finish()
            return emit(
                false,
                null,
                GoogleApiErrorCode.GAPI_UNKNOWN_ERROR_CODE,
                e.message,
                callbackID
            )
        }
    }

    /**
     * Launcher variant of the email picker. It has no activity, so on failure it only logs and
     * emits; nothing is finished.
     */
    internal fun showEmailPicker(
        resultLauncher: ActivityResultLauncher<Intent>,
        callbackID: String
    ): InternalGoogleApiResponse {
        return try {
            val extras = Bundle()
            extras.putString("callbackID", callbackID)
            val options = AccountPicker.AccountChooserOptions.Builder().build()
            val accountPickerIntent = AccountPicker.newChooseAccountIntent(options)
            accountPickerIntent.putExtras(extras)
            resultLauncher.launch(accountPickerIntent)
            getResponseObject(
                true,
                GoogleApiResult.ACTIVITYSTARTED,
                null,
                null,
                callbackID
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Log.e(
                TAG,
                "Launching the PendingIntent failed"
            )
            return emit(
                false,
                null,
                GoogleApiErrorCode.GAPI_ACTIVITYNOTFOUND_ERROR_CODE,
                e.message,
                callbackID
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(
                TAG,
                "Launching the PendingIntent failed"
            )
            return emit(
                false,
                null,
                GoogleApiErrorCode.GAPI_UNKNOWN_ERROR_CODE,
                e.message,
                callbackID
            )
        }
    }

    /**
     * Like getResponseObject, but the response is also posted on the default EventBus, so
     * subscribers see it as well as the caller.
     */
    internal fun emit(
        success: Boolean,
        status: Any?,
        errorCode: String? = null,
        errorMessage: String? = null,
        callbackID: String
    ): InternalGoogleApiResponse {
        // A single object serves as both the posted event and the return value.
        val event = InternalGoogleApiResponse(
            success,
            status,
            errorCode,
            errorMessage,
            callbackID
        )
        // Posting happens synchronously before the log line and the return. Subscribers may
        // therefore see the event before the caller does.
        EventBus.getDefault().post(event)
        Log.d(TAG, event.toString())
        return event
    }

    /**
     * Builds an InternalGoogleApiResponse from the given values without posting it.
     */

    fun getResponseObject(
        success: Boolean,
        status: Any?,
        errorCode: String? = null,
        errorMessage: String? = null,
        requestID: String
    ): InternalGoogleApiResponse {
        // requestID fills the same constructor slot that emit fills with callbackID.
        val responseObject = InternalGoogleApiResponse(
            success,
            status,
            errorCode,
            errorMessage,
            requestID
        )
        return responseObject
    }

    /**
     * Function to send Analytics Event Data
     * @param event is user action like shown, click
     * @param id is what picker ( email, phone )
     * @param choseNoneOfTheAbove is select none of the above option
     * @param choseSuggestedOptions is select suggestion option
     *
     */
    fun sendAnalyticsEvent(
        event: String,
        id: String,
        choseNoneOfTheAbove: Boolean,
        choseSuggestedOptions: Boolean
    ) {
        // Metadata is built separately, then stored as a serialized string, not a nested JSON
        // object.
        val metaData = JSONObject()
        metaData.put("os_name", "android")
        metaData.put("chose_none_of_the_above", choseNoneOfTheAbove)
        metaData.put("chose_suggested_options", choseSuggestedOptions)

        val pgEventDataToSend = JSONObject()
        pgEventDataToSend.put("event", event)
        pgEventDataToSend.put("id", id)
        pgEventDataToSend.put("metadata", metaData.toString())
        // The event name and type are read from GoogleApiCommunicationManager on each call, so
        // changes there take effect for the next event.
        val eventInfo = EventInfo(
            GoogleApiCommunicationManager.analyticsEventCallbackName,
            GoogleApiCommunicationManager.analyticsEventCallbackType,
            "gapi"
        )
        // The callback EventInfo is filled with "na" placeholders.
        val callback = EventInfo("na", "na")
        val pgEvent = PGEvent(eventInfo, pgEventDataToSend.toString(), callback)
        // A new PGEventBus instance is created for every analytics event.
        PGEventBus().postEvent(pgEvent)
    }
}
