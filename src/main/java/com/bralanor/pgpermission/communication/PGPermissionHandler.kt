package com.bralanor.pgpermission.communication

import android.content.Context
import android.util.Log
import org.greenrobot.eventbus.Subscribe
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgpermission.PermissionConstant
import com.bralanor.pgpermission.PermissionUtils
import com.bralanor.pgpermission.communication.event.PermissionEvent
import com.bralanor.pgpermission.manager.PGPermissionManager

class PGPermissionHandler(private val context: Context, private val pgEventBus: PGEventBus = PGEventBus(), statusBarColor: String = "#c91b12") : PGModuleInterface, CommunicationInterface {

    companion object {
        private const val TAG = "PgPermissionHandler"
        /**
         * Shared by every handler instance. Entries are keyed by request id and looked up again
         * when the reply is sent.
         */
        private val mEventMap = HashMap<String, PGEvent>()
    }

    /**
     * Manager Class to handle complete cases
     */
    private var mManager: PGPermissionManager

    init {
        // Storing the status bar color for future use
        PermissionConstant.color = statusBarColor

        // Registering this module with PgEventBus
        this.pgEventBus.register(this)

        // Manager Class Entry Point
        mManager = PGPermissionManager(this.context, this)
    }

    /**
     * A payload that fails to parse is logged and turned into null instead of propagating.
     */
    override fun convert(pgEvent: PGEvent): PGEvent? {
        return try {
            PermissionEvent.parse(pgEvent)
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    override fun getType(): String = "permission"

    /**
     * No synchronous requests are served, so permission requests arrive only through
     * receiveRequestEvent.
     */
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        return null
    }

    /**
     * Receiving Event from PGEvent bus
     */
    @Subscribe
    fun receiveRequestEvent(event: PermissionEvent) {
        // The id is created outside the try so the error reply can reuse it. The event is stored
        // before the name is mapped, so sendResponse can still find it when toAndroidPermission
        // throws on an unknown name.
        val requestId = mManager.generateUUID()
        try {
            // Storing the Event to process it further
            mEventMap[requestId] = event

            // Logging the Event on Console
            Log.e(TAG, "receiveRequestEvent :: Permission Event is :: ${PermissionUtils.toAndroidPermission(event.parsedPayload.permissionName)}")

            // Check & Request this permission for further process
            mManager.checkAndRequestPermission(requestId, event.parsedPayload.permissionName)
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.e(TAG, exception.toString())
            sendResponse(requestId, status = null, errorCode = "INCORRECT_PERMISSION_ERROR_CODE", errorMessage = "PGPermission InCorrect Permission Requested - ${exception.message!!}")
        }
    }

    override fun sendResponse(requestId: String, status: String?, errorCode: String?, errorMessage: String?) {
        // An unknown requestId throws on the map lookup and is only logged, and no reply is
        // posted.
        try {
            // Response Payload
            val responsePayload = PermissionUtils.buildResponse(status, mEventMap[requestId]!!.payloadInfo, errorCode, errorMessage)

            // Logging responsePayload on Console
            Log.e(TAG, "onReceiveEvent :: Response Payload is :: $responsePayload")

            // Generating New Response from the stored request event
            val event = PGEvent(mEventMap[requestId]!!.eventData, responsePayload, mEventMap[requestId]!!.getCallbackData())

            // Sending the Reply to PGEventBus
            pgEventBus.postEvent(event.convertToResponse())

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        } finally {
            mEventMap.remove(requestId)
        }
    }
}
