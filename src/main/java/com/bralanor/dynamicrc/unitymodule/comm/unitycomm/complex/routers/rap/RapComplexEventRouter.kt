/*
 * Routes logger-related complex events by their exact name, reads the needed fields from the
 * event's JSON payload and hands each action to LoggerUtility. Each extract helper parses the
 * whole payload string again and reads one key with optString. A missing key therefore gives an
 * empty string instead of an exception. Malformed JSON throws JSONException out of route, except
 * on the screenshot path, which catches it. Screenshot bytes arrive base64-encoded and are decoded
 * before being passed to LoggerUtility.screenshotData. getIfLoggerIsAvailable only builds a reply
 * event and does not send it.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.rap

import android.util.Base64
import android.util.Log
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamicrc.unitymodule.util.logger.LoggerUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class RapComplexEventRouter : ComplexEventRouter {
    /**
     * The caller must send the returned event. Its callback target falls back to EventInfo("na",
     * "na") when the incoming event carries no callback data. It always reports isSuccess true;
     * only the inner availability flag varies.
     */
    fun getIfLoggerIsAvailable(pgEvent: PGEvent): PGEvent {
        val callBackInfo = pgEvent.getCallbackData() ?: EventInfo("na", "na")

        //Creating Payload For Callback
        val resultInfo = JSONObject()
        resultInfo.put("isSuccess", true)
        val resultData = JSONObject()
        resultData.put("isLoggerAvailable", LoggerUtility.isLoggerAvailable())
        // The inner object is stored as a string, not as a nested object. The reply reads as
        // {"isSuccess":true,"result":"{\"isLoggerAvailable\":false}"}, so a receiver has to parse
        // "result" a second time.
        resultInfo.put("result", resultData.toString())
        return PGEvent(callBackInfo, resultInfo.toString(), pgEvent.getEventData())
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Log.d(TAG, "route:: " + pgEvent.getEventData().name)

        // Names not matched below fall through with no action and no log beyond the line above.
        // Matching is exact and case-sensitive.
        when (pgEvent.getEventData().name) {
            "createLogger" -> {
                // If "id" is absent, LoggerUtility receives an empty id rather than route failing.
                val loggerId = extractLoggerId(pgEvent.getPayloadInfo())
                LoggerUtility.createLogger(loggerId)
                Log.e(TAG, "route :: Logger Created Successfully with LoggerId as $loggerId")
            }
            "destroyLogger" -> {
                val loggerId = extractLoggerId(pgEvent.getPayloadInfo())
                LoggerUtility.destroyLogger(loggerId)
                Log.e(TAG, "route :: Logger Destroyed Successfully with LoggerId as $loggerId")
            }
            "addLogs" -> {
                val id = extractLoggerId(pgEvent.getPayloadInfo())
                val data = extractLoggerData(pgEvent.getPayloadInfo())
                LoggerUtility.addLogs(id, data)
                Log.e(TAG, "route :: Added loges in $id logger with data as $data")
            }
            "sendLogsToServer" -> {
                val loggerId = extractLoggerId(pgEvent.getPayloadInfo())
                // Each field is read from a separate parse of the same payload. optString turns
                // non-string JSON values into text, so a numeric timestamp of 42 reaches
                // LoggerUtility as "42".
                val aaId = extractAaId(pgEvent.getPayloadInfo())
                val gameId = extractGameId(pgEvent.getPayloadInfo())
                val tournamentId = extractTournamentId(pgEvent.getPayloadInfo())
                val timestamp = extractTimestamp(pgEvent.getPayloadInfo())
                LoggerUtility.sendLogsToServer(loggerId, timestamp, aaId, gameId, tournamentId, commInterface)
                Log.e(
                    TAG, "route :: Logs being send to Server with loggerId as " + loggerId + ", aaId as "
                        + aaId + ", gameId as " + gameId + ", tournamentId as " + tournamentId + " and timestamp as " + timestamp + " "
                )
            }
            "sendScreenshotDataToServer" -> {
                Logger.e(TAG, "route :: Saving Image Data into local variable...")
                setScreenshotData(pgEvent.getPayloadInfo())
            }
            "RAP_NETWORK_RESPONSE" -> if (RouterUtility.checkPgEventResponse(pgEvent.getPayloadInfo())) LoggerUtility.handleFileUploadSuccess(
                pgEvent
            ) else LoggerUtility.handleFileUploadFailed(pgEvent)
            "onRAPSuccess" -> {
                // A payload without "toast" passes an empty string to onRAPSuccess.
                var toastMessage = extractToast(pgEvent.getPayloadInfo())
                LoggerUtility.onRAPSuccess(toastMessage)
                Log.e(TAG, "route :: Showing Toast message for Message $toastMessage")
            }
        }
    }

    private fun setScreenshotData(screenshotData: String) {
        Logger.d(TAG, "setScreenshotData :: $screenshotData")
        try {
            val payload = JSONObject(screenshotData)
            // Base64.decode throws IllegalArgumentException on invalid base64. That exception and
            // any JSONException are caught below, so the screenshot is dropped after being
            // reported to Crashlytics.
            val ssData = Base64.decode(payload.optString("screenshotbyteArray"), Base64.DEFAULT)
            LoggerUtility.screenshotData(ssData)
            Logger.e(TAG, "setScreenshotData :: ssData Size is :: " + ssData.size)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
    }

    private fun extractAaId(pgEventPayload: String): String {
        val payload = JSONObject(pgEventPayload)
        return payload.optString("aa_id")
    }

    private fun extractGameId(pgEventPayload: String): String {
        val payload = JSONObject(pgEventPayload)
        return payload.optString("game_id")
    }

    private fun extractTournamentId(pgEventPayload: String): String {
        val payload = JSONObject(pgEventPayload)
        return payload.optString("tournament_id")
    }

    private fun extractTimestamp(pgEventPayload: String): String {
        val payload = JSONObject(pgEventPayload)
        return payload.optString("timestamp")
    }

    private fun extractToast(pgEventPayload: String): String {
        val payload = JSONObject(pgEventPayload)
        return payload.optString("toast")
    }

    private fun extractLoggerData(pgEventPayload: String): String {
        val payload = JSONObject(pgEventPayload)
        return payload.optString("data")
    }

    private fun extractLoggerId(pgEventPayload: String): String {
        val payload = JSONObject(pgEventPayload)
        return payload.optString("id")
    }

    companion object {
        private val TAG: String = "RAPRouter"
        val supportedEvents: List<String> = listOf(
            "createLogger",
            "destroyLogger",
            "addLogs",
            "onRAPSuccess",
            "sendLogsToServer",
            "sendScreenshotDataToServer",
            "RAP_NETWORK_RESPONSE"
        )
    }
}
