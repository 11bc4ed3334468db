/*
 * Wraps the shared FirebaseCrashlytics instance so that reports carry an identity and custom keys.
 * The first use of the object runs init, which sets the Crashlytics user id. logException sets the
 * id and keys again before recording, so each recorded exception carries the values passed with
 * it.
 */
package com.bralanor.coregame.common.utility.crashlytics

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.log.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsUtility {

    private val firebaseCrashlyticsInstance: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
    private const val TAG = "CrashlyticsUtil"

    init {
        // setUserId prefers the device id, so this stored user id is used only when that lookup
        // returns null.
        setUserId(PreferenceManager.getInstance().userId.toString())
    }

    /**
     * Keys are set one at a time, and a repeated key overwrites the earlier value. An empty map
     * changes nothing.
     */
    private fun setCustomKey(map: HashMap<String, String>) {
        map.forEach { (key, value) ->
            firebaseCrashlyticsInstance.setCustomKey(key, value)
        }
    }

    /**
     * logError
     * Log error to firebase crashlytics
     */
    fun logError(errorMsg: String){
        firebaseCrashlyticsInstance.log(errorMsg)
    }


    /*
     * This method logs the exception to firebase server.
     */
    fun logException(
        exception: Exception,
        userId: String = "",
        customData: HashMap<String, String> = hashMapOf()
    ) {
        // The default empty userId reaches Crashlytics only when the device id is null.
        setUserId(userId)
        setCustomKey(customData)
        firebaseCrashlyticsInstance.recordException(exception)
    }

    fun setUserId(userId: String) {
        val deviceId1: String? = NativeUtil.getDeviceId1(KrakenApplication.getApplicationContext())
        if(deviceId1 != null){
            Logger.d(TAG, "setUserId:: deviceId = $deviceId1")
            firebaseCrashlyticsInstance.setUserId(deviceId1)
        }else{
            // A null device id is itself recorded as a non-fatal before falling back to the passed
            // userId.
            firebaseCrashlyticsInstance.recordException(Throwable("CrashlyticsUtil:: DeviceId is null. Setting UserId = $userId"))
            firebaseCrashlyticsInstance.setUserId(userId)
        }
    }

}
