/*
 * Maps a controller name to a notification controller. Only the exact string "fcm" is recognised,
 * and it yields an FcmController that starts its token fetch on construction. Any other name,
 * including an empty or differently cased one, throws IllegalArgumentException.
 */
package com.bralanor.pgnotification.factory

import com.bralanor.pgnotification.communication.CommunicationInterface
import com.bralanor.pgnotification.controller.FcmController

class NotificationControllerFactory {

    companion object {
        fun createController(controllerName: String, mCommunicationInterface: CommunicationInterface): FcmController {
            return when (controllerName) {
                "fcm" -> FcmController(mCommunicationInterface)
                else -> throw IllegalArgumentException("Incorrect type provided $controllerName.")
            }
        }
    }

}
