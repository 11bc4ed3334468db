/*
 * Turns reset-password requests into webview commands and the webview's reply into a result for
 * the original caller. A SHOW_RESET_PASSWORD event becomes a fullscreen webview CREATE event. That
 * event names SHOW_RESET_PASSWORD_WEBVIEW as its callback and carries the caller's callbackData as
 * JSON metadata. When that callback comes back through route, the metadata is parsed back into the
 * caller's EventInfo and used as the target of a success or error event.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.resetpassword

import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.UUID

class ResetPasswordComplexEventRouter : ComplexEventRouter {
    companion object {
        /**
         * Names route acts on; any other name falls through the when and no response is sent.
         */
        val supportedEvents = listOf(
                "SHOW_RESET_PASSWORD",
                "SHOW_RESET_PASSWORD_WEBVIEW"
        )
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "SHOW_RESET_PASSWORD" -> {
                commInterface.onRouterResponse(generateShowResetPasswordEvent(pgEvent), true)
            }
            "SHOW_RESET_PASSWORD_WEBVIEW" -> {
                // RouterUtility judges the reply payload: a passing check sends a built success
                // event, otherwise the reply's own payload is forwarded as an error with false.
                if (RouterUtility.checkPgEventResponse(pgEvent.getPayloadInfo())) {
                    commInterface.onRouterResponse(generateResetPassSuccessEvent(pgEvent), true, true)
                } else {
                    commInterface.onRouterResponse(generateResetPassErrorEvent(pgEvent), false)
                }
            }
        }
    }

    /**
     * Builds a fullscreen webview CREATE event for the url in the payload,
     * with the serialized callback data as the callback's metadata.
     */
    private fun generateShowResetPasswordEvent(event: PGEvent): PGEvent {
        // The same meta string goes into both the payload's responseCallBack and the event's
        // callback; the two reply builders later expect it back in eventData.metaData.
        val meta = Gson().toJson(event.callbackData)
        // Not inside a try: a payload that is not a JSON object throws out of route, while a
        // missing url just becomes an empty string via optString.
        val jsonObject = JSONObject(event.payloadInfo)

        val datajson = JSONObject()
        datajson.put("id", generateRandomUUID())
        datajson.put("action", "CREATE")
        datajson.put("url", jsonObject.optString("url"))
        datajson.put("webviewType", "FULLSCREEN")
        // The webview module reads these two from the payload; Gson would leave them null.
        datajson.put("webViewConfiguration", JSONObject())
        datajson.put("responseCallBack", Gson().toJson(EventInfo("SHOW_RESET_PASSWORD_WEBVIEW", NativeRNCommController.TYPE, meta)))

        val pgEvent: PGEvent = PGEvent(EventInfo("CREATE", "webview"), datajson.toString(), EventInfo("SHOW_RESET_PASSWORD_WEBVIEW", NativeRNCommController.TYPE, meta))
        return pgEvent
    }

    private fun generateResetPassSuccessEvent(event: PGEvent): PGEvent {

        return try {
            // Any parse failure is caught and yields a placeholder event named "na" with payload
            // "{}" instead of throwing.
            val meta = Gson().fromJson<EventInfo>(event.eventData.metaData, object : TypeToken<EventInfo>() {}.type)

            val jsonObject = JSONObject()
            jsonObject.put("isSuccess", true)
            val passData = JSONObject()
            // The result is an empty object stored as a string, so the payload is
            // {"isSuccess":true,"result":"{}"}.
            jsonObject.put("result", passData.toString())

            val pgEvent: PGEvent = PGEvent(meta, jsonObject.toString(), EventInfo(type = NativeRNCommController.TYPE))
            pgEvent
        } catch (e: Exception) {
            e.printStackTrace()
            PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
        }
    }

    private fun generateResetPassErrorEvent(event: PGEvent): PGEvent {
        return try {
            val meta = Gson().fromJson<EventInfo>(event.eventData.metaData, object : TypeToken<EventInfo>() {}.type)

            // The reply payload passes through unchanged; the failure placeholder here carries an
            // empty payload, unlike the "{}" of the success builder.
            val pgEvent: PGEvent = PGEvent(meta, event.payloadInfo, EventInfo(type = NativeRNCommController.TYPE))
            pgEvent
        } catch (e: Exception) {
            e.printStackTrace()
            PGEvent(EventInfo("na", "na"), "", EventInfo("na", "na"))
        }
    }

    private fun generateRandomUUID(): String {
        return UUID.randomUUID().toString()
    }
}
