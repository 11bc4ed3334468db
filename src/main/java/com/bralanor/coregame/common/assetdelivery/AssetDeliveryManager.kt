/*
 * Starts the download of a Play asset pack and reports its progress and completion. installPack
 * checks the build gate, then works on an IO coroutine. If the pack already has a location, it
 * goes straight to the completion event. Otherwise it registers one shared state listener and
 * requests the pack. The listener logs each status to Crashlytics. On COMPLETED it re-checks the
 * pack's location before calling updateDownloadStatusToUnity and sending the completion event. A
 * stored preference flag limits that event to a single send. All analytics events are JSON
 * payloads, and they are sent only on asset-delivery builds.
 */
package com.bralanor.coregame.common.assetdelivery

import android.content.Context

import com.bralanor.coregame.BuildConfig
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.dynamicasset.BaseDynamicAssetManager
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.json.JSONObject

import java.util.concurrent.atomic.AtomicBoolean

import app.viewutil.a_2
import app.viewutil.b_2
import app.viewutil.c_2
import app.viewutil.m1_2

object AssetDeliveryManager : BaseDynamicAssetManager() {
    private const val TAG = "AssetDeliveryManager"

    // Shared asset pack manager instance for the application context
    private val assetPackManager: b_2 = synchronized(c_2::class.java) {
        // Built once, on first access to the object, inside a lock on c_2's class object. It uses
        // the application context, so no shorter-lived context is held by this singleton.
        m1_2.q(KrakenApplication.mAppContext).a.b_6() as b_2
    }
    /**
     * SupervisorJob keeps a failure in one launched install from cancelling the scope's other
     * coroutines.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Makes sure only the first install that needs a download registers the listener;
     * compareAndSet keeps this true even when coroutines race.
     */
    private val listenerRegistered = AtomicBoolean(false)

    /**
     * Lets callers launch related work in the same IO scope.
     */
    fun getCoroutineScope() = coroutineScope

    private fun checkPackDownloadAndUpdateStatus(
        packName: String,
        context: Context,
    ) {
        // A non-null location is taken to mean the pack is present on the device.
        val assetPackLocation = getAssetPackLocation(packName)

        if (assetPackLocation != null) {
            Logger.d(TAG, assetPackLocation.toString())
            updateDownloadStatusToUnity()
            sendDownloadCompleteEvent()
        } else {
            Logger.d(TAG, "Location for packName not found!")
            // No event is sent here, so the preference flag stays unset and a later completion or
            // install can still send it.
            FirebaseCrashlytics.getInstance().log("ADM - Pack download completed yet asset Pack not found in location!")
        }
    }

    private fun getAssetPackLocation(packName: String): a_2? = assetPackManager.e(packName)

    private fun handleDownloadingStatus(
        assetPackState: AssetPackState,
        context: Context,
    ) {
        try {
            // Computes bytes so far over total times 100: for example, 25 of 200 gives 12.50. Any
            // exception is caught, so the listener keeps receiving later states.
            val percentDone = assetPackState.a() * 100.0 / assetPackState.e()

            Logger.d(TAG, "PercentDone=${String.format("%.2f", percentDone)}")

            FirebaseCrashlytics.getInstance().log("ADM - Pack download percentage ${String.format("%.2f", percentDone)}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun handlePackAlreadyInstalledScenario(packName: String) {
        Logger.d(TAG, "Already installed $packName !")
        sendDownloadCompleteEvent()
    }

    internal fun registerListener(context: Context) {
        // The callback gets state updates for every pack this manager tracks, not only the one
        // just requested; each status is routed to a log or a handler.
        assetPackManager.g { assetPackState ->
            when (assetPackState.d()) {
                AssetPackStatus.UNKNOWN -> {
                    Logger.e(TAG, "Asset pack status unknown")
                    FirebaseCrashlytics.getInstance().log("ADM - Pack Download state unknown")
                }

                AssetPackStatus.WAITING_FOR_WIFI -> {
                    FirebaseCrashlytics.getInstance().log("ADM - Pack download Waiting for Wifi")
                }

                AssetPackStatus.PENDING -> {
                    Logger.d(TAG, "Pending state for ${assetPackState.c()}")
                    FirebaseCrashlytics.getInstance().log("ADM - Pack download pending")
                }

                AssetPackStatus.DOWNLOADING -> {
                    handleDownloadingStatus(assetPackState, context)
                }

                AssetPackStatus.TRANSFERRING -> {
                    Logger.d(TAG, "Downloaded ${assetPackState.c()} , now transferring")
                    FirebaseCrashlytics.getInstance().log("ADM - Pack downloaded, transferring")
                }

                AssetPackStatus.COMPLETED -> {
                    Logger.d(TAG, "Completed download and transfer of ${assetPackState.c()}")
                    FirebaseCrashlytics.getInstance().log("ADM - Pack downloaded and transferred!")

                    // COMPLETED alone does not send the event; the location lookup must succeed
                    // first.
                    val name = assetPackState.c()
                    checkPackDownloadAndUpdateStatus(name, context)
                }

                AssetPackStatus.CANCELED -> {
                    FirebaseCrashlytics.getInstance().log("ADM - Pack download cancelled")
                }

                AssetPackStatus.FAILED -> {
                    Logger.e(TAG, "Failed downloading ${assetPackState.c()} with erroCode ${assetPackState.b()}")
                    FirebaseCrashlytics.getInstance().log("ADM - Pack download failed with errorCode : ${assetPackState.b()}")
                }

                AssetPackStatus.NOT_INSTALLED -> {
                    Logger.d(TAG, "Currently ${assetPackState.c()} is not yet downloaded")
                    FirebaseCrashlytics.getInstance().log("ADM - Pack not yet installed yet")
                }
            }
        }
    }

    private fun sendDownloadCompleteEvent() {
        // The flag is persisted, so the completion event goes out at most once across app
        // restarts, whether it is reached through the already-installed path or the listener path.
        if (!PreferenceManager.getInstance().getDynamicRNDownloadCompletedStatus()) {
            PreferenceManager.getInstance().setDynamicRNDownloadCompleted(true)
            sendDynamicAssetDeliveryEvents("mec_bgapp_download_complete")
        }
    }

    /**
     * Joins the pack's assets path and the relative path. For example, "x/assets" and "rn/main.js"
     * give "x/assets/rn/main.js". Returns null if the pack has no location or the location has no
     * assets path.
     */
    fun getAbsoluteAssetPath(
        assetPack: String,
        relativeAssetPath: String,
    ): String? {
        val assetPackLocation = getAssetPackLocation(assetPack) ?: return null
        val assetsPath = assetPackLocation.a() ?: return null
        return "$assetsPath/$relativeAssetPath"
    }

    fun installPack(
        packName: String,
        mContext: Context,
    ) {
        // Returns before any coroutine, listener or request is started on builds without asset
        // delivery.
        if (isAssetDeliveryBuild().not()) {
            Logger.d(TAG, "Not an asset delivery build! ")
            return
        }
        coroutineScope.launch {
            // A pack that is already present skips both the listener and the request.
            if (isPackInstalled(packName)) {
                FirebaseCrashlytics.getInstance().log("ADM - Pack already downloaded")
                handlePackAlreadyInstalledScenario(packName)
            } else {
                if (listenerRegistered.compareAndSet(false, true)) {
                    registerListener(mContext)
                }
                Logger.d(TAG, "Starting download of $packName")
                FirebaseCrashlytics.getInstance().log("ADM - Starting download of assetPack")
                // Only requests the download; progress and completion arrive later through the
                // listener.
                assetPackManager.b(listOf(packName))
                sendDynamicAssetDeliveryEvents("mec_bgapp_download_init")
            }
        }
    }

    /**
     * Requires both the RC Play Store flavor and the build flag.
     */
    fun isAssetDeliveryBuild() = FlavorManager.isRCPlaystoreFlavor() && BuildConfig.DYNAMIC_RN_ASSET_DELIVERY_PS_BUILD

    fun isPackInstalled(packName: String): Boolean {
        val assetPackLocation = getAssetPackLocation(packName)
        if (assetPackLocation != null) {
            Logger.d(TAG, "isPackInstalled :: Location : $assetPackLocation")
            return true
        } else {
            Logger.d(TAG, "isPackInstalled :: Asset Pack $packName not found!!")

            return false
        }
    }

    internal fun sendDynamicAssetDeliveryEvents(eventId: String) {
        // Does nothing on other builds, so the callers need no gate of their own.
        if (isAssetDeliveryBuild()) {
            val metaDataObj = JSONObject()
            metaDataObj.put("deviceId", NativeUtil.getDeviceId1(KrakenApplication.getApplicationContext()))
            // The metadata is stored in the outer object as a JSON string, not as a nested object.
            val metaDataString = metaDataObj.toString()

            val jsonObject = JSONObject()
            jsonObject.put("event", "gtm.download")
            jsonObject.put("id", eventId)
            jsonObject.put("url", "")
            jsonObject.put("userId", PreferenceManager.getInstance().userId)
            jsonObject.put("app_version", "400.28")
            jsonObject.put("metadata_extra", metaDataString)
            // The time is sent as epoch milliseconds converted to a string.
            jsonObject.put("timestamp", System.currentTimeMillis().toString())
            val jsonString = jsonObject.toString()

            val payload = AnalyticsUtil.createAnalyticsPayload(jsonString)
            AnalyticsUtil.sendAnalyticsEvent("clickStreamData", payload)
        }
    }
}
