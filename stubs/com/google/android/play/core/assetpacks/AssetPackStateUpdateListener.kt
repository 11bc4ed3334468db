// Stand-in for Play Asset Delivery's state listener (not served here): told of each pack state change.
package com.google.android.play.core.assetpacks

fun interface AssetPackStateUpdateListener {
    fun onStateUpdate(state: AssetPackState)
}
