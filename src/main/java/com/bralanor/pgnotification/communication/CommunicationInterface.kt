package com.bralanor.pgnotification.communication

interface CommunicationInterface {
    /**
     * Receives the FCM token that the notification controller fetched.
     */
    fun onReceiveEvent(fcmToken: String)
}
