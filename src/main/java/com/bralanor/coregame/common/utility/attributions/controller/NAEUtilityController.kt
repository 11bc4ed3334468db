/*
 * Bridges the game's attribution controller interface to the NativeAppAttribution library through
 * a single shared object. Read calls either push a JSON object tagged with an "action" key to the
 * stored AttributionListener, or return the library's result directly in their Sync forms. Write
 * calls such as events, params and host URL are wrapped in Runnables and handed to SendDataToNae's
 * queue rather than run on the caller's thread. initializeAttribution must run before any
 * listener-based call, because the listener is lateinit. The library reports back through
 * onAttributionCompleted and onAttributionFailed, which this object implements as the callback it
 * passes in.
 */
package com.bralanor.coregame.common.utility.attributions.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.attributions.AttributionListener
import com.bralanor.coregame.common.utility.attributions.SendDataToNae
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.json.JsonUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.nae.NativeAttributionModule.Attribution.NativeAppAttribution
import com.bralanor.nae.NativeAttributionModule.Attribution.NativeAppAttributionCallback
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

@SuppressLint("StaticFieldLeak", "HardwareIds")
object NAEUtilityController : AttributionController, NativeAppAttributionCallback {
	
	private val TAG = "NAEUtilityController"
	
	/**
	 * Shared by the completed and failed callbacks, so whichever arrives first is reported and the
	 * other is then suppressed.
	 */
	private var isNaeAttributionResponseGiven: Boolean = false
	/**
	 * Reading this before initializeAttribution throws UninitializedPropertyAccessException, so
	 * getAppsFlyerData, getParams and the callbacks depend on that call having run.
	 */
	private lateinit var mAttributionListener: AttributionListener
	
	private lateinit var mHostUrl: String
	
	var isNaeControllerInitialized = AtomicBoolean(false)
	
	/**
	 * Starts as the application context and is replaced only by the first createInstance call;
	 * every library lookup below goes through it.
	 */
	@Volatile
	private var mContext: Context = KrakenApplication.getApplicationContext()
	
	@Volatile
	private lateinit var mInstance: NAEUtilityController
	
	@Synchronized
	fun createInstance(context: Context): NAEUtilityController {
		if (!::mInstance.isInitialized) {
			mInstance = this
			mContext = context
		}
		return mInstance
	}
	
	override fun getAppsFlyerData() {
		val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
		// A null result becomes an empty object, so the listener still receives a message with an
		// action key.
		val json = nativeAppAttribution.fetchAppsflyerData() ?: JSONObject()
		json.put("action", "getAppsFlyerAttribution")
		mAttributionListener.onAttributionResponse(json)
	}
	
	/**
	 * Returns the raw library data with no action key and does not touch the listener.
	 */
	fun getAppsFlyerDataSync(): JSONObject {
		val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
		val json = nativeAppAttribution.fetchAppsflyerData()
		return json ?: JSONObject()
	}
	
	override fun getAttributionData() {
		try {
			val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
			var json = nativeAppAttribution.getNAEData();
			if (json == null) { json = JSONObject() } //got null from nae sync call
			json.put("action", "getNaeAttribution")
			mAttributionListener.onAttributionResponse(json);
		} catch (e: Exception) {
			e.printStackTrace()
			CrashlyticsUtility.logException(e)
		}
	}
	
	/**
	 * Unlike getAppsFlyerDataSync, this passes a null result straight through to the caller.
	 */
	fun getAttributionDataSync(): JSONObject? {
		val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
		val json = nativeAppAttribution.getNAEData();
		return json
	}
	
	
	/**
	 * Throws if createInstance has never been called, since mInstance is lateinit.
	 */
	override fun getInstance(): AttributionController {
		return mInstance
	}
	
	override fun getParams() {
		val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
		val bundle = nativeAppAttribution.getParams()
		// The library's Bundle is turned into JSON first so it can carry the action key like the
		// other responses.
		val json = JsonUtility.convertBundleToJson(bundle)
		json.put("action", "getParam")
		mAttributionListener.onAttributionResponse(json)
	}
	
	fun getParamsSync(): Bundle? {
		val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
		val bundle = nativeAppAttribution.getParams()
		return bundle
	}
	
	override fun initializeAttribution(
		config: JSONObject,
		attributionListener: AttributionListener,
		params: Bundle?
	) {
		// Stored before validation so that the error branch below can report through it.
		mAttributionListener = attributionListener
		// All three conditions are required even on the OEM path, which does not use params; for
		// example {"host_url": "...", "is_oem_store": true} with null params ends in
		// on_Param_Error.
		if (config.has("host_url") &&
				config.has("is_oem_store") && params != null) {
			
			mHostUrl = config.optString("host_url")
			val isOEMStore = config.optBoolean("is_oem_store");
			
			// The OEM path initializes the library with the flag itself, the other path with the
			// params Bundle.
			if(isOEMStore) {
				val naeUtility = NativeAppAttribution.getInstance(mContext)
				naeUtility.initialize(mHostUrl, this, isOEMStore);
			} else {
				val naeUtility = NativeAppAttribution.getInstance(mContext)
				naeUtility.initialize(mHostUrl, this, params);
			}
		} else {
			val json = JSONObject()
			json.put("action", "on_Param_Error")
			json.put("data", "Required Config parameters are not provided for NAE Utility")
			mAttributionListener.onAttributionResponse(json)
		}
	}
	
	fun onAppsflyerAttributionDataAvailable(appsFlyerJSon : JSONObject) {
		val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
		nativeAppAttribution.onAppsflyerAttributionDataAvailable(appsFlyerJSon);
	}
	
	
	override fun onAttributionCompleted() {
		// The first completion is always reported; later ones reach the listener only while the
		// runtime var IS_POKER_ACTIVE_APPLICATION is true.
		if (!isNaeAttributionResponseGiven) {
			isNaeAttributionResponseGiven = true
			val json = JSONObject()
			json.put("action", "on_Nae_Attribution_Completed")
			mAttributionListener.onAttributionResponse(json)
		} else if (RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION")) {
			val json = JSONObject()
			json.put("action", "on_Nae_Attribution_Completed")
			mAttributionListener.onAttributionResponse(json)
		}
		
	}
	
	override fun onAttributionFailed() {
		// Reported only if nothing was reported before, so a failure after a completion is
		// dropped.
		if (!isNaeAttributionResponseGiven) {
			isNaeAttributionResponseGiven = true
			val json = JSONObject()
			json.put("action", "on_Nae_Attribution_Failure")
			mAttributionListener.onAttributionResponse(json)
		}
	}
	
	override fun removeParam(key : String) {
		// The log runs at call time, but the removal happens later when SendDataToNae runs the
		// queued Runnable.
		Logger.e(TAG, "removeParam :: Key is $key")
		val removeParamRunnable = Runnable {
			try {
				Logger.e(TAG, "removeParam :: Inside Runnable, Sending data Now...")
				val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
				nativeAppAttribution.removeParam(key);
			} catch(e: Exception) {
				// Exceptions inside queued Runnables are printed only, not sent to Crashlytics as
				// in getAttributionData.
				e.printStackTrace()
			}
		}
		SendDataToNae.addToQueue(removeParamRunnable)
	}
	
	override fun sendEvent(key : String, paramsMap: HashMap<String, Any>?) {
		// Only the key names of paramsMap are logged, so values do not reach the log.
		Logger.e(TAG, "sendEvent :: Key is :: $key :: Params are :: ${paramsMap?.keys}");
		val sendEventRunnable = Runnable {
			try {
				Logger.e(TAG, "sendEvent :: Inside Runnable, Sending data Now...")
				val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
				nativeAppAttribution.sendEvent(key);
			} catch(e: Exception) {
				e.printStackTrace()
			}
		}
		SendDataToNae.addToQueue(sendEventRunnable)
	}
	
	override fun sendEventWithBundle(key : String , data : Bundle) {
		// Queued in the same way as sendEvent, but the Bundle goes to the library together with
		// the key.
		Logger.e(TAG, "sendEventWithBundle :: Sending Events to NAE :: Key is $key :: Bundle is ${data.keySet()}");
		val sendEventRunnable = Runnable {
			try {
				Logger.e(TAG, "sendEventWithBundle :: Inside Runnable, Sending data Now...")
				val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
				nativeAppAttribution.sendEvent(key, data);
			} catch(e: Exception) {
				e.printStackTrace()
			}
		}
		SendDataToNae.addToQueue(sendEventRunnable);
	}
	
	override fun sendEventWithoutValue(key : String) {
		Logger.e(TAG, "sendEventWithoutValue :: Key is $key")
		val sendEventWithoutValueRunnable = Runnable {
			try {
				Logger.e(TAG, "sendEventWithoutValue :: Inside Runnable, Sending data Now...")
				val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
				nativeAppAttribution.sendEvent(key);
			} catch(e: Exception) {
				e.printStackTrace()
			}
		}
		SendDataToNae.addToQueue(sendEventWithoutValueRunnable)
	}
	
	override fun setEnabled(isEnabled : Boolean) {
		Logger.e(TAG, "setEnabled :: isEnabled $isEnabled")
	
		val setEnabledRunnable = Runnable {
			try {
				Logger.e(TAG, "setEnabled :: Inside Runnable, Sending data Now...")
				val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
				nativeAppAttribution.setEnabled(isEnabled)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		SendDataToNae.addToQueue(setEnabledRunnable)
	}
	
	/**
	 * Passes the URL and Bundle to setUrlStr when the queue runs; mHostUrl keeps the value set by
	 * initializeAttribution.
	 */
	override fun setHostUrl(url : String, dataBundle : Bundle) {
		Logger.e(TAG, "setHostUrl :: Url is $url")
		val setHostUrlRunnable = Runnable {
			try {
				Logger.e(TAG, "setHostUrl :: Inside Runnable, Sending data Now...")
				val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
				nativeAppAttribution.setUrlStr(url, dataBundle);
			} catch(e: Exception) {
				e.printStackTrace()
			}
		}
		SendDataToNae.addToQueue(setHostUrlRunnable)
	}
	
	override fun setParam(key : String, value : String) {
		Logger.e(TAG, "setParam :: Key is $key :: Value is $value")
		val setParamRunnable = Runnable {
			try {
				Logger.e(TAG, "setParam :: Inside Runnable, Sending data Now...")
				val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
				nativeAppAttribution.setParam(key, value);
			} catch(e: Exception) {
				e.printStackTrace()
			}
		}
		SendDataToNae.addToQueue(setParamRunnable)
	}
	
	/**
	 * Goes through the same queue as setParam, so both calls reach the library in the order
	 * SendDataToNae runs them.
	 */
	override fun setPersistantParam(key : String, value : String) {
		Logger.e(TAG, "setPersistantParam :: Key is $key :: Value is $value")
		
		val setPersistantParamRunnable = Runnable {
			try {
				Logger.e(TAG, "setPersistantParam :: Inside Runnable, Sending data Now...")
				val nativeAppAttribution = NativeAppAttribution.getInstance(mContext)
				nativeAppAttribution.setPersistantParam(key,value)
			} catch(e: Exception) {
				e.printStackTrace()
			}
		}
		SendDataToNae.addToQueue(setPersistantParamRunnable)
	}
}
