package com.bralanor.dynamic_rn

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.webkit.CookieSyncManager
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.nativecomm.ModuleFactory
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.pgdownloader.DownloaderTestSupport
import com.bralanor.pgdownloader.communication.DownloaderCommunicationController
import com.bralanor.pgdownloader.dropEventBusSubscribers
import com.bralanor.pgstorage.sharedpref.PGSPHandler
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.lang.reflect.Modifier

/**
 * The React Native host as the app starts it (launcher, then RNActivity), and JavaScript's side of
 * the bridge: requestNative calls, and the events the app emits to JavaScript.
 */
object RNHost {
    const val RN = "rn_native_callback"

    /**
     * What a device has and Robolectric's doesn't: a native library folder, an ANDROID_ID, the
     * cookie sync manager that a device's WebView provider sets up when RNActivity touches WebView,
     * and a validated network.
     */
    fun prepareDevice() {
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.nativeLibraryDir = File(app.filesDir, "lib").apply { mkdirs() }.path
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        @Suppress("DEPRECATION") CookieSyncManager.createInstance(app)
        DownloaderTestSupport.validateNetwork(app)
    }

    /** Starts the launcher, then the screen it starts (RNActivity), with the launcher's extras. */
    fun launch(launcherIntent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<RNActivity> {
        prepareDevice()
        val launcher = Robolectric.buildActivity(DeepLinkActivity::class.java, launcherIntent).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(RNActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(RNActivity::class.java, next).setup()
    }

    /** The bridge module JavaScript calls, from the React context RNActivity started. */
    fun module(activity: RNActivity): RNCommunicationModule =
        activity.getReactRootView()!!.getReactInstanceManager().currentReactContext
            .getNativeModule(RNCommunicationModule::class.java)!!

    /** JavaScript's call: event and callback infos as JSON, the payload as a string. */
    fun request(module: RNCommunicationModule, name: String, payload: String = "{}", type: String = RN,
                callback: String = "${name}_CB", callbackMeta: String? = null) {
        val callbackInfo = JSONObject().put("name", callback).put("type", RN).put("metaData", callbackMeta)
        module.requestNative(JSONObject().put("name", name).put("type", type).toString(), payload, callbackInfo.toString())
    }

    fun emitted(eventName: String): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return synchronized(DeviceEventManagerModule.EMITTED) {
            DeviceEventManagerModule.EMITTED.filter { it.eventName == eventName }.map { it.data.toString() }
        }
    }

    /** The "BridgeBroadCast" replies addressed to this event name, waiting up to 60 s for them. */
    fun replies(name: String, count: Int = 1): List<JSONObject> {
        val end = System.currentTimeMillis() + 60_000
        var found: List<JSONObject>
        do {
            found = emitted("BridgeBroadCast").map { JSONObject(it) }
                .filter { it.optJSONObject("eventInfo")?.optString("name") == name }
            if (found.size >= count) return found
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        assertEquals("replies to $name", count, found.size)
        return found
    }

    fun payload(reply: JSONObject): JSONObject = JSONObject(reply.getString("payload"))

    fun application() = RuntimeEnvironment.getApplication()

    /**
     * The bus, the app's activity stack and ModuleFactory's modules are static; each test starts
     * from a fresh process's state.
     */
    fun tearDown() {
        val downloader = ModuleFactory::class.java.getDeclaredField("downloadCommunicationController")
            .apply { isAccessible = true }.get(null) as DownloaderCommunicationController?
        downloader?.let { DownloaderTestSupport.stop(it) }
        ModuleFactory::class.java.declaredFields.filter { !Modifier.isFinal(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(null, null) }
        // Singletons that keep the first test's context.
        listOf(PreferenceManager::class.java to "instance", PGSPHandler::class.java to "INSTANCE")
            .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
        KrakenApplication.activityStack.clear()
        KrakenApplication.currentActivity = null
        dropEventBusSubscribers()
        DeviceEventManagerModule.EMITTED.clear()
    }
}
