/*
 * Builds the replies to device queries: device info, whether the build is debug, and whether the
 * device is connected. Each method returns a PGEvent whose payload has the form
 * {"result":{key:value}}. The reply is addressed to the request's callbackData, or to an
 * EventInfo("na","na") placeholder when that is null. The request's eventData is passed through as
 * the third argument.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.deviceinfo

import com.bralanor.coregame.common.utility.device.DeviceUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class DeviceInfoComplexEventRouter {

    fun getDeviceInfo(pgEvent: PGEvent) :PGEvent {
        val json = JSONObject().apply {
            val result = JSONObject()
            // The value is read from DeviceUtility.deviceInfo each time this is called, so every
            // reply reflects the current state.
            result.put("device_info", DeviceUtility.deviceInfo)
            put("result", result)
        }
        return PGEvent(
                pgEvent.callbackData?:EventInfo("na", "na"),
                json.toString(),
                pgEvent.eventData
        )
    }


    fun getIsDebugBuild(pgEvent: PGEvent) :PGEvent {
        val json = JSONObject().apply {
            val result = JSONObject()
            result.put("is_debug", DeviceUtility.isDebug())
            put("result", result)
        }
        return PGEvent(
                pgEvent.callbackData?: EventInfo("na", "na"),
                json.toString(),
                pgEvent.eventData
        )
    }

    fun getIsDeviceConnected(pgEvent: PGEvent) :PGEvent {
        Logger.e(TAG,"Device Connectivity sending to Unity is :: ${ConnectionStatusReceiver.isConnected()}")
        val json = JSONObject().apply {
            val result = JSONObject()
            // Connectivity is read again here, so the logged value and the value sent come from
            // two separate calls and could differ.
            result.put("is_connected", ConnectionStatusReceiver.isConnected())
            put("result", result).toString()
        }
        return PGEvent(
                pgEvent.callbackData?: EventInfo("na", "na"),
                json.toString(),
                pgEvent.eventData
        )
    }

    companion object {
        private const val TAG = "DeviceInfoComplexEventR"
        val supportedEvents: List<String> = emptyList()
    }
}
