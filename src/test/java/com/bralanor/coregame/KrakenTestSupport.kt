package com.bralanor.coregame

import android.content.Context
import android.content.ContextWrapper
import com.google.firebase.FirebaseApp
import org.robolectric.RuntimeEnvironment

/** The app's context as KrakenApplication hands it out (KrakenApplication.mAppContext), with Firebase started. */
object KrakenTestSupport {
    fun start(): KrakenApplication {
        val app = RuntimeEnvironment.getApplication()
        // Until the manifest names KrakenApplication, one is attached to the test's application.
        val kraken = app as? KrakenApplication ?: KrakenApplication().also {
            ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
                .apply { isAccessible = true }.invoke(it, app)
        }
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        KrakenApplication.mAppContext = kraken
        return kraken
    }
}
