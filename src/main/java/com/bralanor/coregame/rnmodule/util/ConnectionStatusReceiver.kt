/*
 * Tracks whether the device has a cellular or Wi-Fi internet connection and tells a listener when
 * that state flips. A broadcast with extras delivered to onReceive registers a ConnectivityManager
 * network callback, replacing any earlier one. The callback's onAvailable, onCapabilitiesChanged
 * and onLost handlers update the companion flag isNetworkConnected, call the listener, and send a
 * clickstream analytics event carrying the flag and user id. Until onReceive has run, no callback
 * is registered and the flag keeps whatever value it last had. onAvailable also stores one of the
 * network's link addresses as the IP_ADDRESS runtime variable.
 */
package com.bralanor.coregame.rnmodule.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Date

import org.json.JSONObject

class ConnectionStatusReceiver(listener: ConnectivityListener) : BroadcastReceiver() {
    /**
     * Null until the first onReceive with extras, then replaced on each later one after the
     * previous callback is unregistered.
     */
    private var connectivityManagerCallback: ConnectivityManager.NetworkCallback? = null
    private val connectivityManager: ConnectivityManager =
        KrakenApplication.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val connectivityListener: ConnectivityListener = listener

    /**
     * True when any network other than the given one reports both INTERNET and VALIDATED; a null
     * capabilities result counts as not validated because of the == true check. This lets a drop
     * of Wi-Fi while validated cellular remains pass without a disconnect.
     */
    private fun hasOtherValidatedNetwork(network: Network): Boolean {
        return connectivityManager.allNetworks.any { other ->
            other != network && connectivityManager.getNetworkCapabilities(other)?.let {
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } == true
        }
    }

    private fun getConnectivityManagerCallback(): ConnectivityManager.NetworkCallback {
        return object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Logger.d(TAG, "onAvailable")
                super.onAvailable(network)
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                // Only INTERNET is checked here, not VALIDATED, and the flag is not tested first,
                // so networkConnected() fires again for each further matching network that becomes
                // available.
                if (networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
                    isNetworkConnected = true
                    connectivityListener.networkConnected()
                    val payloadJsonObject = JSONObject()
                    payloadJsonObject.put("isConnected", isNetworkConnected)
                    payloadJsonObject.put("userId", PreferenceManager.getInstance().userId)
                    payloadJsonObject.put("appVersion", "400.28")
                    sendConnectionAnalyticsEvent(
                        "onAvailable_method_invoked",
                        "ConnectionStatusReceiver_callbacks",
                        payloadJsonObject.toString()
                    )
                }
                try {
                    val linkProperties = connectivityManager.getLinkProperties(network)
                    val lst: List<LinkAddress>? = linkProperties?.linkAddresses
                    // Needs at least two addresses and reads index 1; with zero or one, IP_ADDRESS
                    // is left unchanged.
                    if (lst != null && lst.size > 1) {
                        val ipAdrNew = lst[1]?.address?.hostAddress
                        Logger.d(TAG, "ipAdrNew:: $ipAdrNew")
                        if (ipAdrNew != null) {
                            KrakenApplication.updateRuntimeVar("IP_ADDRESS", ipAdrNew)
                        }
                    }

                } catch (e: Exception) {
                    Logger.d(TAG, "ipAdr::crash")
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    KrakenApplication.updateRuntimeVar("IP_ADDRESS", "0.0.0.0")
                }
                Logger.e(
                    TAG, "onAvailable :: isNetworkConnected :: $isNetworkConnected",
                    true
                )
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                // Both INTERNET and VALIDATED are required here, and the flag guards each branch
                // so the listener hears only transitions: with the flag true, a network losing
                // VALIDATED while another validated network remains leaves the flag true and calls
                // nothing.
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    if (!isNetworkConnected) {
                        connectivityListener.networkConnected()
                        isNetworkConnected = true
                        Logger.e(TAG, "onCapabilitiesChanged :: isNetworkConnected :: True", true)
                    }
                } else {
                    if (isNetworkConnected && !hasOtherValidatedNetwork(network)) {
                        connectivityListener.networkDisconnected()
                        isNetworkConnected = false
                        Logger.e(TAG, "onCapabilitiesChanged :: isNetworkConnected :: False", true)
                    }
                }
                // Sent on every capability change, even when the flag did not change.
                val payloadJsonObject = JSONObject()
                payloadJsonObject.put("isConnected", isNetworkConnected)
                payloadJsonObject.put("userId", PreferenceManager.getInstance().userId)
                payloadJsonObject.put("appVersion", "400.28")
                sendConnectionAnalyticsEvent(
                    "onCapabilitiesChanged_method_invoked",
                    "ConnectionStatusReceiver_callbacks",
                    payloadJsonObject.toString()
                )
            }

            override fun onLost(network: Network) {
                Logger.d(TAG, "onLost")
                super.onLost(network)
                // This runs unless another validated network remains, so networkDisconnected() can
                // repeat. The flag is cleared first, so isConnected() returns false inside the listener.
                if (!hasOtherValidatedNetwork(network)) {
                    isNetworkConnected = false
                    connectivityListener.networkDisconnected()
                }
                val payloadJsonObject = JSONObject()
                payloadJsonObject.put("isConnected", isNetworkConnected)
                payloadJsonObject.put("userId", PreferenceManager.getInstance().userId)
                payloadJsonObject.put("appVersion", "400.28")
                sendConnectionAnalyticsEvent(
                    "onLost_method_invoked",
                    "ConnectionStatusReceiver_callbacks",
                    payloadJsonObject.toString()
                )
                Logger.e(TAG, "onLost :: isNetworkConnected :: $isNetworkConnected", true)
            }
        }
    }

    /**
     * Nests the caller's already serialized metadata JSON as a string field of an outer object,
     * stamps it with the current epoch milliseconds as a string, and sends it under the
     * clickStreamData event name.
     */
    private fun sendConnectionAnalyticsEvent(event: String, id: String, metaData: String) {
        val payloadToSend = JSONObject()
        payloadToSend.put("event", event)
        payloadToSend.put("id", id)
        payloadToSend.put("url", "")
        payloadToSend.put("metadata", metaData)
        payloadToSend.put("timestamp", Date().time.toString())
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(payloadToSend.toString()))
    }
    /**
     * Intents that are null or lack extras are ignored, so they neither register nor replace the
     * callback.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.e(TAG, "onReceive :: Called for ConnectionStatusReceiver...")
        if (intent != null && intent.extras != null) {
            if (connectivityManagerCallback != null) {
                Logger.e(TAG, "onReceive :: connectivityManagerCallback is not null..")
                try {
                    // Unregistering first keeps at most one callback per instance; a failure is
                    // recorded and a new callback is still built and registered below.
                    connectivityManager.unregisterNetworkCallback(connectivityManagerCallback!!)
                    connectivityManagerCallback = null
                    Logger.e(TAG, "onReceive :: connectivityManagerCallback unRegistered")
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            connectivityManagerCallback = getConnectivityManagerCallback()
            // With two transport types the request matches a network that has either cellular or
            // Wi-Fi, provided it also offers INTERNET.
            val netReq = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            if (connectivityManagerCallback != null) {
                try {
                    // Failures are caught and logged through CrashlyticsUtility, so onReceive does
                    // not throw.
                    connectivityManager.registerNetworkCallback(netReq, connectivityManagerCallback!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashlyticsUtility.logException(e)
                }
                Logger.e(TAG, "onReceive :: connectivityManagerCallback Registered")
            }
        }
    }

    /**
     * Both methods are called from inside the network callback handlers, not from onReceive.
     */
    interface ConnectivityListener {
        fun networkConnected()
        fun networkDisconnected()
    }

    companion object {
        private const val TAG = "ConnectionStatusReceive"
        /**
         * Lives in the companion object, so every instance reads and writes the same value, and it
         * is public and mutable; it starts false, so isConnected() reports disconnected until a
         * handler sets it.
         */
        var isNetworkConnected = false

        fun isConnected(): Boolean {
            return isNetworkConnected
        }
    }
}
