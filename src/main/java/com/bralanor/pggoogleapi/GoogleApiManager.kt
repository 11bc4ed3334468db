/*
 * sendRequest checks the picker type and starts GoogleApiActivity in a new task, with the request
 * ID as its callback ID. It answers at once that the activity started. The picked value or error
 * arrives later on the default EventBus, and onResponse forwards it under that same ID.
 * Registration happens in init, so each instance forwards every such event it receives.
 */
package com.bralanor.pggoogleapi

import android.content.Context
import android.content.Intent
import com.bralanor.pggoogleapi.communication.CommunicationInterface
import com.bralanor.pggoogleapi.communication.events.GoogleApiPayload
import com.bralanor.pggoogleapi.communication.events.InternalGoogleApiResponse
import com.bralanor.pggoogleapi.utils.GoogleApiErrorCode
import com.bralanor.pggoogleapi.utils.GoogleApiErrorMsg
import com.bralanor.pggoogleapi.utils.GoogleApiEventType
import com.bralanor.pggoogleapi.utils.GoogleApiResult
import com.bralanor.pggoogleapi.utils.LoginPickerUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Opens the picker asked for in GoogleApiActivity and replies, through communicationInterface,
 * the value or error that the activity posts as an InternalGoogleApiResponse.
 */
class GoogleApiManager(private val context: Context, private val communicationInterface: CommunicationInterface) {

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Returns only the immediate answer. An unknown picker type returns an error without starting
     * anything.
     */
    fun sendRequest(payload: GoogleApiPayload, requestID: String): InternalGoogleApiResponse {
        if (payload.pickerType != GoogleApiEventType.ACTION_NAME_PHONE && payload.pickerType != GoogleApiEventType.ACTION_NAME_EMAIL) {
            return LoginPickerUtils.emit(false, null, GoogleApiErrorCode.GAPI_INVALIDACTION_ERROR_CODE,
                GoogleApiErrorMsg.GAPI_INVALIDACTION_ERROR, requestID)
        }
        // A null useOldPhonePicker counts as false. NEW_TASK is required because the context need
        // not be an activity.
        val intent = Intent(context, GoogleApiActivity::class.java)
            .putExtra("pickerType", payload.pickerType)
            .putExtra("useOldPhonePicker", payload.useOldPhonePicker == true)
            .putExtra("callbackID", requestID)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Set only when given, so the activity otherwise uses its own default code for the picker
        // type.
        payload.reqCode?.let { intent.putExtra("reqCode", it) }
        context.startActivity(intent)
        return LoginPickerUtils.getResponseObject(true, GoogleApiResult.ACTIVITYSTARTED, null, null, requestID)
    }

    @Subscribe
    fun onResponse(response: InternalGoogleApiResponse) {
        communicationInterface.sendResponseEvent(response.isSuccess, response.res, response.errorCode, response.errorMsg, response.requestID)
    }
}
