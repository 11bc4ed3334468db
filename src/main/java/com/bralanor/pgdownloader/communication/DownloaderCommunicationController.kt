/*
 * Connects the event bus to PGDownloadManager. convert turns raw events, by name, into typed
 * download, load or unzip events. The @Subscribe handlers give each event a fresh UUID, store it
 * in a shared map and pass its payload to the manager. The manager later reports through
 * sendResponseEvent with that ID, which rebuilds a response from the stored event and posts it
 * back on the bus.
 */
package com.bralanor.pgdownloader.communication

import android.content.Context
import android.util.Log
import org.greenrobot.eventbus.Subscribe
import com.bralanor.pgdownloader.PGDownloadManager
import com.bralanor.pgdownloader.communication.events.DownloadEvent
import com.bralanor.pgdownloader.communication.events.LoadSOEvent
import com.bralanor.pgdownloader.communication.events.UnzipEvent
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgeventbus.model.ResponseData
import com.google.gson.Gson
import java.util.UUID

class DownloaderCommunicationController : PGModuleInterface,
    CommunicationInterface {

    val TAG = "DownloadCOMCont"

    constructor(
        context: Context,
        controllerName: String = "worker", pgEventBus: PGEventBus,
        directEventCallbackType: String = "rn_native_callback",
        directEventCallbackName: String = "ANALYTICS_COMPLEX_EVENT"
    ) {
        this.pgEventBus = pgEventBus
        pgDownloadManager = PGDownloadManager(context, controllerName, this)
        pgEventBus.register(this)
        // These are companion fields, so every construction overwrites the values for all
        // instances.
        analyticsEventCallbackType = directEventCallbackType
        analyticsEventCallbackName = directEventCallbackName
    }

    companion object {
        // Incoming events keyed by the request ID handed to the download manager
        private val eventMap: HashMap<String, PGEvent> = HashMap()

        var analyticsEventCallbackType: String = "rn_native_callback"
        var analyticsEventCallbackName: String = "ANALYTICS_COMPLEX_EVENT"
    }


    private var pgDownloadManager: PGDownloadManager

    private val pgEventBus: PGEventBus


    /**
     * Builds a controller whose manager reports to a caller-supplied interface.
     */
    constructor(
        context: Context,
        controllerName: String = "worker",
        pgEventBus: PGEventBus,
        communicationInterface: CommunicationInterface
    ) : this(context, controllerName, pgEventBus) {
        // The delegated constructor has already registered on the bus and built a manager wired to
        // this object. This line replaces that manager, so results go to communicationInterface
        // instead of this object.
        pgDownloadManager = PGDownloadManager(context, controllerName, communicationInterface)
    }


    override fun convert(pgEvent: PGEvent): PGEvent? {
        Log.d("PGMIDownload", "convert")
        // An unknown name, or a parse that returns null, falls through to the final return null.
        // For example, an "unzip" event whose parse fails yields null.
        when (pgEvent.eventData.name) {
            "download" -> {
                val downloadEvent = DownloadEvent.parse(pgEvent)
                if (downloadEvent != null) {
                    return downloadEvent
                }
            }

            "load" -> {
                val loadSOEvent = LoadSOEvent.parse(pgEvent)
                if (loadSOEvent != null) {
                    return loadSOEvent
                }
            }

            "unzip" -> {
                val unzipEvent = UnzipEvent.parse(pgEvent)
                if (unzipEvent != null) {
                    return unzipEvent
                }
            }
        }
        return null
    }

    override fun getType(): String {
        Log.d("PGMIDownload", "type")
        return "downloader"
    }

    /**
     * Always returns null, so all work goes through the asynchronous handlers.
     */
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        return null
    }

    /**
     * A random UUID keeps concurrent requests apart in eventMap, so each response can find its own
     * originating event.
     */
    fun generateRequestID(): String {
        return UUID.randomUUID().toString()
    }

    @Subscribe
    fun onDownloadEvent(event: DownloadEvent) {
        val requestID = generateRequestID()
        // The event is stored before the hand-off, so the entry already exists if the manager
        // responds at once.
        eventMap.put(requestID, event)
        pgDownloadManager.handleRequest(event.downloadRequest, requestID)
    }

    @Subscribe
    fun onLoadSOEvent(event: LoadSOEvent) {
        val requestID = generateRequestID()
        eventMap.put(requestID, event)
        pgDownloadManager.loadSO(event.loadSOPayload, requestID)
    }

    @Subscribe
    fun onUnzipEvent(event: UnzipEvent) {
        val requestID = generateRequestID()
        eventMap.put(requestID, event)
        pgDownloadManager.unzip(event.unzipPayload, requestID)
    }

    override fun sendResponseEvent(
        success: Boolean, data: Any?, errorCode: String?,
        errorMessage: String?, requestID: String
    ) {
        try {
            // Only IDs stored by the handlers are found. Any other ID is logged, and nothing is
            // posted.
            if(eventMap.containsKey(requestID)) {
                val requestEvent = eventMap.get(requestID)
                val responseData = ResponseData(success, data, errorCode, errorMessage)
                val responseString = Gson().toJson(responseData).toString()
                // Reuses the request's eventData and callbackData, falling back to an empty
                // EventInfo, so the response is tied to the originating event. The payload is the
                // JSON of success, data and the error fields.
                val incomingEvent = PGEvent(
                    requestEvent?.eventData ?: EventInfo(),
                    responseString,
                    requestEvent?.callbackData
                )
                val responseEvent = incomingEvent.convertToResponse()
                pgEventBus.postEvent(responseEvent)
            }
            else{
                Log.e(TAG,"request id not found")
            }
        }
        catch (e: Exception){
            e.printStackTrace()
        }

    }
}
