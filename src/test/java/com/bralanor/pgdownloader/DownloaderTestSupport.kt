package com.bralanor.pgdownloader

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.bralanor.pganalytics.db.PGAnalyticsDB
import com.bralanor.pgdownloader.communication.DownloaderCommunicationController
import com.bralanor.pgeventbus.PGEventBus
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** WorkManager as the app has it, over a validated network (DownloadWorker needs CONNECTED), and its teardown. */
object DownloaderTestSupport {
    fun startWorkManager(app: Application) {
        validateNetwork(app)
        // Workers run beside the main looper, which the tests turn to deliver WorkInfo changes.
        WorkManager.initialize(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
    }

    /** A device's validated network, which the download workers wait for. */
    fun validateNetwork(app: Application) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Drops what outlives a test: the downloader's manager on EventBus and the WorkManager instance. */
    fun stop(downloader: DownloaderCommunicationController) {
        EventBus.getDefault().unregister(
            DownloaderCommunicationController::class.java.getDeclaredField("pgDownloadManager").also { it.isAccessible = true }.get(downloader)
        )
        stopWorkManagerAndAnalyticsDB()
    }

    /** Turns the main looper until [done] holds. */
    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }
}

/**
 * WorkManager and the app's analytics database are kept for the process; the next test's application starts its own.
 * The database is closed once it is open: closing it while its background open is under way deadlocks Room.
 */
fun stopWorkManagerAndAnalyticsDB() {
    PGAnalyticsDB::class.java.getDeclaredField("instance").apply { isAccessible = true }
        .let { (it.get(null) as PGAnalyticsDB?)?.apply { openHelper.writableDatabase }?.close(); it.set(null, null) }
    WorkManagerImpl.setDelegate(null)
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
}

/**
 * The bus's modules, and what stays on the default EventBus: the modules' managers, and an RN bridge controller that a later one replaced.
 * The main looper runs once, so that EventBus's main-thread poster sends what it holds and is free again, and the default
 * EventBus is dropped, so that a post racing the teardown doesn't reach the next test.
 */
fun dropEventBusSubscribers() {
    PGEventBus().unregisterAllModules()
    val eventBus = EventBus.getDefault()
    (EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(eventBus) as Map<*, *>)
        .keys.toList().forEach { eventBus.unregister(it) }
    shadowOf(Looper.getMainLooper()).idle()
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
}
