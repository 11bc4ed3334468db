/*
 * A singleton that adapts AppsFlyerLib to AttributionController. createInstance stores the
 * application context, and initializeAttribution must run before any callback can reach a
 * listener. That call keeps the listener, sets the customer id from the config's user_id,
 * subscribes to deep links and registers the conversion listener, and only then starts the SDK.
 * Every callback, and getAppsFlyerData, goes through respond, which wraps the action name and its
 * data as {"action": ..., "data": ...}. Events and params go straight to AppsFlyerLib with the
 * stored context.
 */
package com.bralanor.coregame.common.utility.attributions.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.attributions.AttributionListener
import org.json.JSONObject
import java.util.HashMap

/**
 * AppsFlyer as an attribution provider: its deep-link and conversion callbacks reach the listener
 * as {"action": ..., "data": ...}; events and user ids go to AppsFlyerLib.
 */
@SuppressLint("StaticFieldLeak")
object AppsFlyerUtilityController : AttributionController {
    private const val DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"
    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * activity alive; it is null until createInstance runs.
     */
    private var mContext: Context? = null
    private var mAttributionListener: AttributionListener? = null

    fun createInstance(context: Context): AppsFlyerUtilityController {
        mContext = context.applicationContext
        return this
    }

    /**
     * Falls back to KrakenApplication's context when createInstance has not been called.
     */
    private val context: Context
        get() = mContext ?: KrakenApplication.getApplicationContext()

    /**
     * Responses are dropped silently until initializeAttribution sets a listener. JSONObject.put
     * with a null value leaves the key out, so a null result arrives with no "data" field.
     */
    private fun respond(action: String, data: Any?) {
        mAttributionListener?.onAttributionResponse(JSONObject().put("action", action).put("data", data))
    }

    override fun getInstance(): AttributionController = this

    override fun initializeAttribution(config: JSONObject, attributionListener: AttributionListener, params: Bundle?) {
        mAttributionListener = attributionListener
        val appsFlyer = AppsFlyerLib.getInstance()
        appsFlyer.setCustomerUserId(config.optString("user_id"))
        appsFlyer.subscribeForDeepLink { result -> respond("on_Deep_Linking", result) }
        appsFlyer.init(DEV_KEY, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: MutableMap<String, Any>?) = respond("on_Conversion_Data_Success", data)
            override fun onConversionDataFail(error: String?) = respond("on_Conversion_Data_Fail", error)
            override fun onAppOpenAttribution(data: MutableMap<String, String>?) = respond("on_App_Open_Attribution", data)
            override fun onAttributionFailure(error: String?) = respond("on_Attribution_Failure", error)
        }, context)
        appsFlyer.start(context)
    }

    override fun getAppsFlyerData() {
        // Returns nothing: the AppsFlyer device id is delivered through the listener under the
        // action getAppsFlyerAttribution.
        respond("getAppsFlyerAttribution", AppsFlyerLib.getInstance().getAppsFlyerUID(context))
    }

    override fun getAttributionData() = getAppsFlyerData()

    override fun getParams() {}

    override fun removeParam(key: String) {}

    override fun sendEvent(key: String, paramsMap: HashMap<String, Any>?) {
        AppsFlyerLib.getInstance().logEvent(context, key, paramsMap)
    }

    override fun sendEventWithBundle(key: String, data: Bundle) {
        val map = HashMap<String, Any>()
        // Null values are skipped, and each value keeps its Bundle type in the map.
        for (name in data.keySet()) data.get(name)?.let { map[name] = it }
        sendEvent(key, map)
    }

    /**
     * Logs the event with a null value map.
     */
    override fun sendEventWithoutValue(key: String) = sendEvent(key, null)

    /** AppsFlyer stays on; only NAE is switched by the app. */
    override fun setEnabled(isEnabled: Boolean) {}

    override fun setHostUrl(url: String, dataBundle: Bundle) {}

    override fun setParam(key: String, value: String) {
        AppsFlyerLib.getInstance().setAdditionalData(hashMapOf<String, Any>(key to value))
    }

    /**
     * Persistent and plain params take the same path here.
     */
    override fun setPersistantParam(key: String, value: String) = setParam(key, value)

    fun setUserId(userId: Long) {
        // Sends the numeric id as its decimal string, so 42 becomes "42". This is the same setter
        // initializeAttribution uses for the config's user_id.
        AppsFlyerLib.getInstance().setCustomerUserId(userId.toString())
    }

    fun setSessionId(sessionId: String?) {
        // A null session id is sent as an empty string under the key session_id.
        setParam("session_id", sessionId.orEmpty())
    }
}
