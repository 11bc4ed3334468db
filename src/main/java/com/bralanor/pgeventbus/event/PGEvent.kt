package com.bralanor.pgeventbus.event

/**
 * The unit of communication posted over the PGEventBus
 */
open class PGEvent(var eventInfo: EventInfo = EventInfo(), var payload: String = "",
                   var callbackInfo: EventInfo?=null) {

    // The modules read these as properties (event.eventData) and through the getters alike.
    val eventData: EventInfo @JvmName("eventData") get() = eventInfo
    val payloadInfo: String @JvmName("payloadInfo") get() = payload
    val callbackData: EventInfo? @JvmName("callbackData") get() = callbackInfo

    fun getEventData(): EventInfo {
        return eventInfo
    }

    fun getCallbackData(): EventInfo? {
        return callbackInfo
    }

    fun getPayloadInfo(): String {
        return payload
    }

    /**
     * Swaps in place and returns this. With no callback, the reply is addressed to no module.
     */
    fun convertToResponse(): PGEvent{
        val temp = this.callbackInfo
        this.callbackInfo = eventInfo
        this.eventInfo = temp ?: EventInfo()
        return this
    }

    /**
     * Shallow copy: the EventInfo objects are shared with obj.
     */
    fun clone(obj: PGEvent) {
        this.eventInfo = obj.eventInfo
        this.payload = obj.payload
        this.callbackInfo = obj.callbackInfo
    }
}
