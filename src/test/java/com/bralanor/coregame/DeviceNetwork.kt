package com.bralanor.coregame

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The device's mobile network gains (or loses) validated internet: a gain is broadcast as
 * CONNECTIVITY_ACTION to the receivers the app registered, and Robolectric reports the change to
 * the network callbacks registered by then (onAvailable, onCapabilitiesChanged, onLost).
 */
@Suppress("DEPRECATION")
fun reportNetwork(connected: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    if (connected) app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE))
    shadowOf(Looper.getMainLooper()).idle()
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
    if (connected) listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        .forEach { shadowOf(capabilities).addCapability(it) }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    shadowOf(Looper.getMainLooper()).idle()
}
