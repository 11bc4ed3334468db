/*
 * Implements several small single-method interfaces, and its companion holds the SDK config
 * refresh. fromBinder turns an IBinder into a review service. It uses the local object when the
 * binder is in-process and otherwise wraps it in a proxy. e starts watchdog reporting and a
 * periodic check task under a class lock, at most once while the handler's enabled flag stays set.
 * syncSdkConfig compares the stored expiry in preferences with the current time. It then either
 * sends a checksummed config request for the merchant or sends an event recording why no refresh
 * was needed.
 */
package app.sdk

import android.os.IBinder
import app.viewutil.UiScheduler
import crashshield.CrashGuard
import ha.p_2
import java.util.Date
import java.util.concurrent.TimeUnit
import model.IntentConfig
import network.ApiHosts
import network.ConfigCallback
import network.ConfigClient
import network.ConfigRequest
import phonepe.sdk.PhonePeSdkHelper
import remoteconfig.RemoteConfig
import review.BinderConverter
import review.ReviewService
import review.ReviewServiceProxy
import sdkcore.SdkSettings
import sdkutil.EventDispatcher
import sdkutil.SdkLogger
import sdkutil.SdkUtils
import app.svgpath.SettingsSource
import startup.Startable
import strings.StringConcat
import watchdog.WatchdogHandler
import watchdog.WatchdogScheduler

class SdkSetup : SettingsSource, BinderConverter, p_2.a_2, Startable {

    override fun order(): Int {
        return 0
    }

    override fun fromBinder(binder: IBinder?): Any? {
        // A null binder yields null instead of a proxy.
        return when (binder) {
            null -> null
            else -> {
                // queryLocalInterface returns an object only when the binder lives in this process
                // under that descriptor. Otherwise the proxy carries calls across the binder.
                val queryLocalInterface =
                    binder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService")
                if (queryLocalInterface is ReviewService)
                    queryLocalInterface
                else ReviewServiceProxy(binder)
            }
        }
    }

    override fun start() {
        // Nothing to start.
    }

    override fun config(): Any? {
        return RemoteConfig.supplier.get().read()
    }

    // Starts the watchdog once, when the feature check reports it enabled.
    override fun e(enabled: Boolean) {
        if (enabled) {
            // The class lock serializes concurrent calls. The getAndSet below makes sure the start
            // happens only once.
            synchronized(WatchdogHandler::class.java) {
                if (!CrashGuard.isDisabled(WatchdogHandler::class.java)) {
                    try {
                        // getAndSet returns the previous value, so only the caller that flips the
                        // flag from false to true sends reports and schedules the task; later
                        // calls do nothing.
                        if (!WatchdogHandler.enabled.getAndSet(true)) {
                            if (SdkSettings.isReportingEnabled()) {
                                WatchdogHandler.sendReports()
                            }
                            if (!CrashGuard.isDisabled(WatchdogScheduler::class.java)) {
                                try {
                                    // Runs the check task at once and then every 500 ms on the
                                    // shared executor. A scheduling failure is passed to
                                    // CrashGuard and does not clear the enabled flag.
                                    WatchdogScheduler.executor.scheduleAtFixedRate(
                                        WatchdogScheduler.checkTask, 0L, 500L, TimeUnit.MILLISECONDS
                                    )
                                } catch (e1: Throwable) {
                                    CrashGuard.handle(WatchdogScheduler::class.java, e1)
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // The flag is already set when a failure lands here, so a later call will
                        // not retry the start.
                        CrashGuard.handle(WatchdogHandler::class.java, e)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * SdkSetup has no fields, so these four instances behave the same.
         */
        @JvmField
        val primaryInstance = SdkSetup()

        @JvmField
        val secondaryInstance = SdkSetup()

        @JvmField
        val tertiaryInstance = SdkSetup()

        @JvmField
        val quaternaryInstance = SdkSetup()

        @JvmField
        val scheduler = UiScheduler()

        /**
         * Refreshes the SDK config when the stored copy has expired, otherwise reports that no refresh was needed.
         */
        @JvmStatic
        fun syncSdkConfig() {
            val objectFactory = PhonePeSdkHelper.getObjectFactory()
            val intentConfig = objectFactory.f(IntentConfig::class.java)
            // A missing expiry defaults to 0, so a store that has never synced always refreshes.
            if (System.currentTimeMillis() > intentConfig.store.preferences().getLong("sdk_config_valid_till_ms", 0L)) {
                // A failure to send the event is only logged and does not stop the refresh.
                try {
                    val dispatcher = PhonePeSdkHelper.getObjectFactory().f(EventDispatcher::class.java)
                    dispatcher.send(dispatcher.createEvent("SDK_SYNC_CONFIG_STARTED"))
                } catch (e: Exception) {
                    SdkLogger.error(e, "EventDebug", "error in send event")
                }
                SdkLogger.debug("checkAvailability", "Starting syncSDKConfig call")
                val configClient = objectFactory.f(ConfigClient::class.java)
                val callback = ConfigCallback(objectFactory, intentConfig)
                val isUat = SdkUtils.isTrue(jmjou.c_2.d("com.phonepe.android.sdk.isUAT") as Boolean?)
                val path = "/apis/sdk/v3/merchants/{merchantId}/config"
                    .replace("{merchantId}", jmjou.c_2.d("com.phonepe.android.sdk.MerchantId") as String)
                val url = StringConcat.appendAll(
                    StringBuilder(),
                    (if (isUat) ApiHosts.Environment.UAT else ApiHosts.Environment.PRODUCTION_META).baseUrl,
                    path
                )
                val headers = HashMap<String, String>()
                // The checksum takes the path, not the full URL, so UAT and production requests
                // carry the same value.
                headers["X-SDK-CHECKSUM"] = SdkUtils.computeChecksum(configClient.sdkContext, path, null)
                configClient.execute(headers, ConfigRequest(configClient, url, callback))
                // Returning here skips the "not required" event.
                return
            }

            SdkLogger.debug("PhonePe", "SDK Config refresh not required")
            // The last update time is derived as expiry minus validity. For example, a valid-till
            // of 10,000,000 ms with a valid-for of 3,600,000 ms gives 6,400,000 ms.
            val params = hashMapOf(
                Pair("currentTimeStr", Date(System.currentTimeMillis())),
                Pair("expiresAtStr", Date(intentConfig.store.preferences().getLong("sdk_config_valid_till_ms", 0L))), Pair(
                    "lastUpdateTimeStr",
                    Date(intentConfig.store.preferences().getLong("sdk_config_valid_till_ms", 0L) - intentConfig.store.preferences()
                        .getLong("sdk_config_valid_for_ms", 0L))
                )
            )
            try {
                val dispatcher = PhonePeSdkHelper.getObjectFactory().f(EventDispatcher::class.java)
                val event = dispatcher.createEvent("SDK_SYNC_CONFIG_NOT_REQUIRED")
                // HashMap iteration order is unspecified, so the parameters are added in no fixed
                // order.
                for ((key, value) in params) {
                    // addParam takes the value first and the key second.
                    event.addParam(value, key)
                }
                dispatcher.send(event)
            } catch (e: Exception) {
                SdkLogger.error(e, "EventDebug", "error in send event")
            }
        }
    }
}
