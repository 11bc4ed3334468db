/*
 * Declares the operations the app uses to drive an attribution provider.
 * AttributionProviderFactory returns the implementation, and results come back through the
 * AttributionListener passed to initializeAttribution rather than as return values.
 */
package com.bralanor.coregame.common.utility.attributions.controller

import android.os.Bundle
import com.bralanor.coregame.common.utility.attributions.AttributionListener
import org.json.JSONObject
import java.util.HashMap

/** An attribution provider (AppsFlyer, NAE) as the app drives it. */
interface AttributionController {
    fun getInstance(): AttributionController
    fun initializeAttribution(config: JSONObject, attributionListener: AttributionListener, params: Bundle?)
    /**
     * Returns nothing; the AppsFlyer implementation reports its result through the listener.
     */
    fun getAppsFlyerData()
    fun getAttributionData()
    fun getParams()
    fun removeParam(key: String)
    fun sendEvent(key: String, paramsMap: HashMap<String, Any>?)
    fun sendEventWithBundle(key: String, data: Bundle)
    fun sendEventWithoutValue(key: String)
    fun setEnabled(isEnabled: Boolean)
    fun setHostUrl(url: String, dataBundle: Bundle)
    fun setParam(key: String, value: String)
    fun setPersistantParam(key: String, value: String)
}
