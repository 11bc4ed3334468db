/*
 * Connects the core game to an embedded poker module: launchPoker checks the OS level, reads
 * launch values from a JSON payload, seeds the shared PokerSession state and starts an
 * authentication request over Retrofit. Events coming back from the poker side arrive through the
 * PokerHost built by getInternalCommunicationInterface, which turns each one into a JSON string
 * carrying an "action" key and hands it to the caller's PokerCommunicationListener.
 * PokerSession.signal orders the work so that setup runs first and the first request follows, each
 * only once. Instances are normally obtained through getInstance, which keeps the first config it
 * receives.
 */
package com.bralanor.coregame.common.utility.poker

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.bralanor.coregame.common.utility.json.JsonUtility
import com.bralanor.coregame.common.utility.log.Logger
import org.json.JSONException
import org.json.JSONObject
import pokerapi.ApiInterface
import poker.launch.PokerHost
import pokermodel.BiEvent
import pokermodel.PokerRequest
import pokermodel.WebviewData
import poker.bridge.AuthCallback
import poker.bridge.PokerSession
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@SuppressLint("StaticFieldLeak", "HardwareIds")
class PokerUtility(private val mPokerConfig: PokerConfig) {

    private val TAG = "PokerUtility"

    /**
     * Builds a fresh Retrofit on every call, with pokerDownloadUrl as base URL and Gson
     * conversion; Retrofit rejects a base URL whose path does not end in a slash.
     */
    private fun getRetrofit(): Retrofit = Retrofit.Builder().baseUrl(mPokerConfig.pokerDownloadUrl)
        .addConverterFactory(GsonConverterFactory.create()).build()



    /**
     * This method returns the PokerHost object to interact between Core Game and Poker App
     */
    internal fun getInternalCommunicationInterface(commInterface: PokerCommunicationListener): PokerHost {
        // Every callback reports through the same listener, so the receiver tells messages apart
        // by their "action" value; context and geoLocState are read from the config on each
        // access.
        return object : PokerHost {
            override val packageName: String
                get() = "com.pokercircle.android"
            override val context: Context
                get() = mPokerConfig.mContext
            override val geoLocState: String
                get() = mPokerConfig.geoLocState

            override fun onAuthError(errorCode: Int) {
                val jsonResponse = JSONObject().put("action", "POKER_AUTH_ERROR")
                // Codes other than 0 and 1 leave out "status", so the message then carries only
                // the action.
                when (errorCode) {
                    0 -> jsonResponse.put("status", "TOKEN_FAILURE")
                    1 -> jsonResponse.put("status", "USER_BLOCKED")
                }
                commInterface.onPokerResponse(jsonResponse.toString())
            }

            override fun onBIEventReceived(json: String, channelId: Int) {
                // The poker side's JSON is the base, so the keys added below overwrite any
                // same-named keys in it; malformed JSON throws JSONException to the caller.
                val jsonResponse = JSONObject(json)
                jsonResponse.put("action", "POKER_BI_EVENT")
                jsonResponse.put("userId", mPokerConfig.userId)
                jsonResponse.put("channelId", channelId)
                jsonResponse.put("ip", mPokerConfig.ipAddress)
                jsonResponse.put("geoLat", mPokerConfig.geoLat)
                jsonResponse.put("geoLong", mPokerConfig.geoLong)
                jsonResponse.put("geoLocState", mPokerConfig.geoLocState)
                jsonResponse.put("appsessionId", mPokerConfig.sessionId)
                commInterface.onPokerResponse(jsonResponse.toString())
            }

            override fun onPokerAppClosed() {
                val coreGameJsonResponse = JSONObject()
                coreGameJsonResponse.put("action", "POKER_APP_CLOSED")
                coreGameJsonResponse.put("key", "RESUME_MEC_LOBBY")
                commInterface.onPokerResponse(coreGameJsonResponse.toString())
            }

            override fun onPokerCrashEvent(intent: Intent, channelId: Int) {
                val coreGameJsonResponse = JSONObject()
                coreGameJsonResponse.put("action", "POKER_APP_CRASHED")
                coreGameJsonResponse.put("key", "LAUNCH_VENDOR_JOURNEYS")
                coreGameJsonResponse.put("journey", "VENDOR_CRASH_ALERT")
                coreGameJsonResponse.put("channelId", channelId)
                commInterface.onPokerResponse(coreGameJsonResponse.toString())
            }

            override fun onWebViewRequest(webviewData: WebviewData) {
                val coreGameJsonResponse = JSONObject()
                coreGameJsonResponse.put("action", "POKER_WEBVIEW_REQUEST")
                coreGameJsonResponse.put("key", "LAUNCH_VENDOR_WEBVIEW_JOURNEYS")
                coreGameJsonResponse.put("journey", webviewData.journey)
                coreGameJsonResponse.put("channelId", webviewData.channelId)
                commInterface.onPokerResponse(coreGameJsonResponse.toString())
            }
        }
    }

    /**
     * Launches poker with the given payload, or reports an incompatible OS version
     */
    fun launchPoker(commInterface: PokerCommunicationListener, payload: String) {
        // Below API 24 (Android 7.0) the launch stops here and the listener only receives the
        // incompatibility message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val jsonResponse = JSONObject()
            try {
                jsonResponse.put("action", "ANDROID_OS_INCOMPATIBLE")
                jsonResponse.put("status", "ANDROID_OS_INCOMPATIBLE")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            commInterface.onPokerResponse(jsonResponse.toString())
        } else {
            val poketHostCommunicationInterface = getInternalCommunicationInterface(commInterface)
            // An unparsable payload throws JSONException here, uncaught, before any PokerSession
            // state changes.
            val launchAttributePayLoad = JSONObject(payload)

            val balance = JsonUtility.getBalance(launchAttributePayLoad)
            val landingPage = JsonUtility.getLandingPage(launchAttributePayLoad)
            val inviteCode = JsonUtility.getInviteCode(launchAttributePayLoad)
            val webUrl = JsonUtility.getWebUrl(launchAttributePayLoad)
            val userId = mPokerConfig.userId.toString()

            Logger.d(
                TAG, " Balance is :: " + balance +
                        " \n  Landing Page is :: " + landingPage +
                        "  \n  Invite Code is :: " + inviteCode +
                        " \n   WebUrl is :: " + webUrl
            )
            val retrofit = getRetrofit()
            val url = mPokerConfig.pokerDownloadUrl
            // A signal of 0 means the shared session has not been set up: it becomes 1, and the
            // host, Retrofit and payload values are stored in PokerSession; apiInterface is
            // created last because it is built from the retrofit just stored.
            if (PokerSession.signal == 0) {
                PokerSession.signal++
                PokerSession.commInterface = poketHostCommunicationInterface
                PokerSession.retrofit = retrofit
                Log.d("POKER", "Balance is $balance")
                PokerSession.refreshToken = inviteCode
                PokerSession.accessToken = landingPage
                PokerSession.sessionId = webUrl
                PokerSession.tableCode = userId
                PokerSession.versionName = "400.28"
                PokerSession.appName = url
                PokerSession.apiInterface = PokerSession.retrofit.create(ApiInterface::class.java)
            }
            // Recomputed on every launch, even once signal has reached 2, from a case-sensitive
            // check of the download URL.
            PokerSession.authInProgress = mPokerConfig.pokerDownloadUrl.contains("docker", false)
            // On a first call this runs straight after setup because signal has just become 1;
            // raising it to 2 makes later calls skip both blocks, so the BI event and auth request
            // go out once while signal stays at 2 or more.
            if (PokerSession.signal == 1) {
                PokerSession.signal++
                PokerSession.sendBiEvent(BiEvent("switch_to_poker", null))
                // Reads the state back through the host stored in PokerSession rather than this
                // config; a null or blank value is sent as null, e.g. "  " becomes null in the
                // request.
                val geoLocState = PokerSession.commInterface?.geoLocState.orEmpty()
                val pokerRequest = PokerRequest(
                    userStatedState = geoLocState.ifBlank { null },
                    request = 22,
                    supportBackToBackTables = true
                )

                // The call is asynchronous: launchPoker returns before any response arrives, and
                // AuthCallback receives the result.
                PokerSession.apiInterface.postRequest(pokerRequest)
                    .enqueue(AuthCallback())
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    companion object {
        private var mInstance: PokerUtility? = null
        /**
         * Only the first config is used: once mInstance exists, later calls return it and ignore
         * their config argument.
         */
        fun getInstance(config: PokerConfig): PokerUtility {
            if (mInstance == null) {
                mInstance = PokerUtility(config)
            }
            return mInstance!!
        }
    }
}
