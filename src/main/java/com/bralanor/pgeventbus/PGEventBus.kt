/*
 * Routes PGEvent objects between modules over the default EventBus, keeping one module per event
 * type in a map shared by every PGEventBus instance. register adds a module to both EventBus and
 * the map, and unregister removes it from both. postEvent lets the module for the event's type
 * convert it, then posts it on EventBus. postEventSync instead hands the converted event straight
 * to that module's processSyncRequest and returns the reply.
 */
package com.bralanor.pgeventbus

import android.util.Log
import org.greenrobot.eventbus.EventBus
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import org.json.JSONException

class PGEventBus {
    fun postEvent(pgEvent: PGEvent) {
        Log.d(TAG, "postEvent:: " + pgEvent.getEventData().name)
        val convertedEvent = convert(pgEvent)
        if (convertedEvent != null) {
            EventBus.getDefault().post(convertedEvent)
            return
        }
        Log.d(TAG, "Error while parsing the event")
    }

    @Throws(JSONException::class)
    fun postEventSync(pgEvent: PGEvent): PGEvent? {
        Log.d(TAG, "postEventSync:: " + pgEvent.getEventData().name)
        val convertedEvent = convert(pgEvent)
        if (convertedEvent != null) {
            val mapData = map[pgEvent.getEventData().type]
            // With no module for the type this returns null, and nothing is posted.
            return mapData?.processSyncRequest(convertedEvent)
        }
        Log.d(TAG, "Error while parsing the event")
        return null
    }

    internal fun convert(pgEvent: PGEvent): PGEvent? {
        if(map.containsKey(pgEvent.getEventData().type)) {
            Log.d(TAG, "mapping found")
            // A module whose convert returns null leaves the original event in use.
            return map[pgEvent.getEventData().type]?.convert(pgEvent) ?: pgEvent
        }
        Log.d(TAG, "no mapping found")
        return pgEvent//no mapping found. hence not changing in the current class and returning the passed object
    }

    fun register(obj: PGModuleInterface) {
        try {
            Log.d(TAG, "register:: " + obj.getType())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If EventBus rejects the module by throwing, the map entry below is never written.
        EventBus.getDefault().register(obj)
        // A second module with the same type replaces this entry, but the earlier one stays
        // registered on EventBus.
        map[obj.getType()] = obj
    }

    fun unregister(obj: PGModuleInterface) {
        try {
            Log.d(TAG, "unregister:: " + obj.getType())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventBus.getDefault().unregister(obj)
        // Removes by type, so it drops whatever module currently holds that type.
        map.remove(obj.getType())
    }

    fun finalize() {
        Log.d(TAG, "finalize")
        EventBus.getDefault().unregister(this)
    }

    fun unregisterAllModules() {
        try {
            for (type in map.keys) {
                Log.d(TAG, "unregisterModule: $type")
                EventBus.getDefault().unregister(map[type])
            }
            // The map is cleared only after the loop, because removing keys while iterating over
            // them would throw. If any unregister fails, the map keeps every entry.
            clearMap()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "error in unregisterAllModules:: " + e.message)
        }
    }

    internal fun getModuleMapSize():Int {
        return map.size
    }

    internal fun getModuleMap():HashMap<String, PGModuleInterface> {
        // Returns the live shared map, so changes to it reach all instances.
        return map
    }

    internal fun clearMap() {
        map.clear()
    }

    companion object {//the module map is shared by all instances so registrations persist
        @JvmField
        val TAG = "PGEventBus"
        @JvmField
        val map = HashMap<String, PGModuleInterface>()
    }
}
