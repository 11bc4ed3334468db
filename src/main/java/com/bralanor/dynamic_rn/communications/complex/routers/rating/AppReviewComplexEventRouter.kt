/*
 * Shows the platform in-app review dialog when the React Native side asks for it, then answers
 * with a completion event. route takes the current activity and hands it to InAppReviewUtility.
 * The callback reports a Boolean, which picks either the success or the error builder, and the
 * chosen event goes back through commInterface. Both builders produce the same "_DONE" event that
 * points back at the original request. They differ only in the isSuccess flag.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.rating

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.appreview.InAppReviewUtility
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import org.json.JSONObject

class AppReviewComplexEventRouter : ComplexEventRouter {
    companion object {
        /**
         * Only the request name is listed here; the "PLAYSTORE_RATING_DIALOG_POPUP_DONE" reply is
         * produced by this router rather than routed to it.
         */
        val supportedEvents: List<String> = listOf("PLAYSTORE_RATING_DIALOG_POPUP")
    }

    fun generateAppReviewErrorEvent(): PGEvent {
        val respMetaData = EventInfo(type = "PLAYSTORE_RATING_DIALOG_POPUP_DONE", name = "PLAYSTORE_RATING_DIALOG_POPUP_DONE")
        val payloadInfo = JSONObject()
        payloadInfo.put("isSuccess", false)
        payloadInfo.put("result", "")
        // The third EventInfo names the original request under NativeRNCommController.TYPE, and
        // "result" is always an empty string, so isSuccess is the only outcome the caller gets.
        return PGEvent(respMetaData, payloadInfo.toString(), EventInfo(name = "PLAYSTORE_RATING_DIALOG_POPUP", type = NativeRNCommController.TYPE))
    }

    fun generateAppReviewSuccessEvent(): PGEvent {
        val respMetaData = EventInfo(type = "PLAYSTORE_RATING_DIALOG_POPUP_DONE", name = "PLAYSTORE_RATING_DIALOG_POPUP_DONE")
        val payloadInfo = JSONObject()
        payloadInfo.put("isSuccess", true)
        payloadInfo.put("result", "")
        return PGEvent(respMetaData, payloadInfo.toString(), EventInfo(name = "PLAYSTORE_RATING_DIALOG_POPUP", type = NativeRNCommController.TYPE))
    }
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        // If getCurrentActivity returns null, the dialog is not shown and no response event is
        // sent, so the caller gets no reply at all.
        KrakenApplication.getCurrentActivity()?.let {
            // Reports the outcome of the review dialog back to the caller
            InAppReviewUtility.showAppReviewDialog(it) { isSuccess: Boolean ->
                val response = if (isSuccess) generateAppReviewSuccessEvent() else generateAppReviewErrorEvent()
                commInterface.onRouterResponse(response, true, true)
            }
        }

    }
}
