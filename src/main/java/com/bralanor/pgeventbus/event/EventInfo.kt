package com.bralanor.pgeventbus.event

/**
 * EventInfo class contains the eventName, eventType, metadata and the requestId of an event.
 */

open class EventInfo(name:String = "", type:String = "", metaData:String?="", requestId: String?="")
{
    var name: String = name
        private set
    var type: String = type
        private set
    var metaData: String? = metaData
        private set
    var requestId: String? = requestId
        private set

    /**
     * Setters are private, so copying all four fields from another instance is the only way to
     * change them after construction.
     */
    fun clone(obj: EventInfo)
    {
       name = obj.name
       type = obj.type
       metaData = obj.metaData
       requestId = obj.requestId
    }
}
