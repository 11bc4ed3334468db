/*
 * Reports device and build facts to callers. These are a JSON snapshot of the app version, OS
 * release, flavor names and asset mode, and whether an active network is connected. Both values
 * are rebuilt from live state on each access, and nothing is cached.
 */
package com.bralanor.coregame.common.utility.device

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureManager
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import org.json.JSONObject

object DeviceUtility {
    private val TAG = "DeviceUtility"

    /**
     * Get Device information.
     * @return JSONObject packed with needed data & returned
     */
    val deviceInfo: JSONObject
        get() {

            // isRCOnly is true exactly when NativeUtil.checkRNAssets() returns false, and it is
            // sent as its own field below.
            val isRCOnly: Boolean = !NativeUtil.checkRNAssets()
            val jsonObject: JSONObject = JSONObject().put("AppVersion", "400.28")
            jsonObject.put("OSVersion", Build.VERSION.RELEASE)
            jsonObject.put("appFlavorName", com.bralanor.coregame.common.utility.flavor.FlavorManager.getBuildFlavor())
            // Each flavor-family field carries the build flavor only when the flavor belongs to
            // that family, and an empty string otherwise, so both keys are always present. For
            // example, a flavor that is only Poker gives an empty reverieFlavorName and its own
            // name in pokerFlavourName.
            jsonObject.put("reverieFlavorName",
                if (com.bralanor.coregame.common.utility.flavor.FlavorManager.isAnyMECFlavor()) com.bralanor.coregame.common.utility.flavor.FlavorManager.getBuildFlavor() else "")
            jsonObject.put("pokerFlavourName",
                if (com.bralanor.coregame.common.utility.flavor.FlavorManager.isAnyPokerFlavor()) com.bralanor.coregame.common.utility.flavor.FlavorManager.getBuildFlavor() else "")
            jsonObject.put("isRCOnly", isRCOnly)
            // Reading deviceInfo has a side effect. When the assets are present it sets
            // DynamicFeatureManager.mecDownloadStatusUpdated to true, and this getter never sets
            // it back to false.
            if(false == isRCOnly){
                DynamicFeatureManager.mecDownloadStatusUpdated = true
            }

            return jsonObject
        }

    @SuppressLint("MissingPermission")
    fun isConnected(): Boolean {
        val cm =
            KrakenApplication.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = cm.activeNetworkInfo

        // Returns false both when there is no active network and when one exists but is not
        // connected.
        return activeNetwork != null && activeNetwork.isConnected
    }

    fun isDebug(): Boolean {
        return false
    }


}
