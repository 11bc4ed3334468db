/*
 * Sends permission requests to a separate activity and passes the answers back to the caller.
 * Below API 23, checkAndRequestPermission answers "GRANTED" at once. Otherwise it starts
 * PGPermissionActivity with the request payload and its ID. The answer comes back later as an
 * InternalResponseEvent on the default EventBus, which this object joins when it is built, and is
 * forwarded with the same ID.
 */
package com.bralanor.pgpermission.manager

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.bralanor.pgpermission.PGPermissionActivity
import com.bralanor.pgpermission.communication.CommunicationInterface
import com.bralanor.pgpermission.communication.event.InternalResponseEvent

import java.util.UUID

class PGPermissionManager(private val context: Context,
                          private val communicationInterface: CommunicationInterface) {

    private val TAG: String = "PgPermissionManager"

    init {
        // Registering when the object is built is what lets receiveInternalActivityEvent receive
        // answers.
        EventBus.getDefault().register(this)
    }

    internal fun checkAndRequestPermission(uniqueId: String, permissionRequest: String) {
        if(Build.VERSION.SDK_INT < 23) {                                                      //Runtime permissions only exist from API 23
            communicationInterface.sendResponse(uniqueId, "GRANTED")
        } else {
            val intent = Intent(context, PGPermissionActivity::class.java)
            val bundle = Bundle()
            bundle.putString("permission_request_payload", permissionRequest)
            // The ID travels with the activity so the answer can be matched to this request.
            bundle.putString("event_uuid", uniqueId)
            // NEW_TASK is required because the context may not be an Activity, and Android refuses
            // to start an activity from such a context without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION or
                                    Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    fun generateUUID(): String {
        return UUID.randomUUID().toString()
    }

    @Subscribe
    internal fun receiveInternalActivityEvent(responseEvent : InternalResponseEvent) {
        val uuid = responseEvent.uuid
        val result = responseEvent.result
        val errorMsg = responseEvent.errorMsg
        val errorCode = responseEvent.errorCode
        // The event's own uuid is sent, so the caller gets the ID it passed into
        // checkAndRequestPermission.
        communicationInterface.sendResponse(uuid, result, errorCode, errorMsg)
    }
}
