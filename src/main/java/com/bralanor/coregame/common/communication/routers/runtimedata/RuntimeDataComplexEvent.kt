/*
 * Serves runtime-data events by reading and writing KrakenApplication.runtimeVars. route hands
 * RUNTIMEDATA_EVENT to generateRuntimeDataEvent. That method parses the payload into request
 * entries and applies each get or set in order. It then answers with a JSON envelope of isSuccess,
 * result, errorCode and errorMsg, addressed by the request's callback data.
 */
package com.bralanor.coregame.common.communication.routers.runtimedata

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class RuntimeDataComplexEvent : ComplexEventRouter {

    companion object {
        const val TAG = "Runtime_Router"
        val supportedEvents = listOf("RUNTIMEDATA_EVENT")
    }

    /**
     * Puts result in as a string field, and org.json drops any key given null, so unset fields are
     * omitted from the envelope.
     */
    private fun createResponsePayload(isSuccess: Boolean, result: String? = null, errorCode: String? = null, errorMsg: String? = null): String {
        return JSONObject().apply {
            
            put("isSuccess",isSuccess)
            put("result",result)
            put("errorCode",errorCode)
            put("errorMsg",errorMsg)
        }.toString()
    }

    /**
     * Builds the same envelope with result nested as an object; passing a JSONObject argument
     * picks this overload.
     */
    private fun createResponsePayload(isSuccess: Boolean, result: JSONObject? = null, errorCode: String? = null, errorMsg: String? = null): String {
        return JSONObject().apply {
            put("isSuccess",isSuccess)
            put("result",result)
            put("errorCode",errorCode)
            put("errorMsg",errorMsg)
        }.toString()
    }

    /**
     * Entries apply immediately in order, and a repeated key keeps only the last output: set
     * level="5" then get level yields {"level":"5"}, with the set's true overwritten.
     */
    private fun generateRuntimeDataEvent(event: PGEvent):PGEvent{
        try{
            val gson = Gson()
            // Gson reads numbers in the Any? value as Double, so a value of 3 is stored as 3.0.
            val payload = gson.fromJson<RuntimeDataPayload>(event.payloadInfo, object: TypeToken<RuntimeDataPayload>() {}.type)

            val result = JSONObject()
            payload.requestArray.forEach() { params ->
                when(params.action){
                    "get" -> result.put(params.key,this.getRuntimeData(params.key, params.value))
                    "set" -> result.put(params.key,this.setRuntimeData(params.key,params.value))
                    else -> {
                        // An unknown action ends the request unsuccessfully, but sets from earlier
                        // entries stay stored.
                        result.put(params.action,"Invalid")
                        return PGEvent(eventInfo = event.callbackData ?: EventInfo(), payload = createResponsePayload(false,result.toString()))
                    }
                }
            }
            // Success falls back to EventInfo("na","na") when there is no callback data, while
            // failures fall back to EventInfo().
            return PGEvent(eventInfo = event.callbackData ?: EventInfo("na","na"), payload = createResponsePayload(true, result.toString()))

        }catch(e: Exception){
            // A missing requestArray is left null by Gson, so it also lands here and becomes an
            // EXCEPTION response.
            e.printStackTrace()
            return PGEvent(eventInfo = event.callbackData ?: EventInfo(), payload = createResponsePayload(false,"","EXCEPTION",e.message.toString()))
        }
    }

    /**
     * If both the stored value and the fallback are null, the key is absent from the result.
     */
    private fun getRuntimeData(key: String, defaultValue: Any? = null): Any?{
            val value = KrakenApplication.runtimeVars.get(key)
            return value ?: defaultValue
    }

    /**
     * Refuses null and reports false, so runtimeVars never gains a null through this method.
     */
    private fun setRuntimeData(key: String, value: Any?):Boolean{
        if(value != null){
            KrakenApplication.runtimeVars.put(key,value)
            return true
        }
        return false
    }

    /**
     * Works like generateRuntimeDataEvent but nests result as an object; route does not call it.
     */
    @Suppress("unused")
    fun getRunTimeData(pgEvent: PGEvent):PGEvent {
        try{
            val gson = Gson()
            val payload = gson.fromJson<RuntimeDataPayload>(pgEvent.payloadInfo, object: TypeToken<RuntimeDataPayload>() {}.type)

            val result = JSONObject()
            payload.requestArray.forEach() { params ->
                when(params.action){
                    "get" -> result.put(params.key,this.getRuntimeData(params.key, params.value))
                    "set" -> result.put(params.key,this.setRuntimeData(params.key,params.value))
                    else -> {
                        result.put(params.action,"Invalid")
                        return PGEvent(eventInfo = pgEvent.callbackData ?: EventInfo(), payload = createResponsePayload(false,result))
                    }
                }
            }
            return PGEvent(eventInfo = pgEvent.callbackData ?: EventInfo("na","na"), payload = createResponsePayload(true, result))

        }catch(e: Exception){
            e.printStackTrace()
            return PGEvent(eventInfo = pgEvent.callbackData ?: EventInfo(), payload = createResponsePayload(false,"","EXCEPTION",e.message.toString()))
        }
        
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG,"route")
        // Events with any other name get no response.
        when(pgEvent.eventData.name){
            "RUNTIMEDATA_EVENT" -> {
                commInterface.onRouterResponse(generateRuntimeDataEvent(pgEvent), true, true)
            }
        }
    }
}
