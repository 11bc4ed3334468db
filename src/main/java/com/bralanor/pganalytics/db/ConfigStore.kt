/*
 * Keeps the analytics configuration as one Gson JSON string in private shared preferences. A
 * single process-wide instance is built from the application context under double-checked locking.
 * Each read parses a fresh copy and gives a default configuration when nothing is saved; each
 * write replaces the whole string.
 */
package com.bralanor.pganalytics.db

import android.annotation.SuppressLint
import android.content.Context
import com.bralanor.pganalytics.utils.PGAnalyticsConfiguration
import com.google.gson.Gson

/** The analytics configuration, saved so that the dispatch controllers and workers read it in any later run. */
class ConfigStore private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("pg_analytics_config", Context.MODE_PRIVATE)

    fun getConfiguration(): PGAnalyticsConfiguration =
        preferences.getString(KEY, null)?.let { Gson().fromJson(it, PGAnalyticsConfiguration::class.java) }
            ?: PGAnalyticsConfiguration()

    fun setConfiguration(configuration: PGAnalyticsConfiguration) {
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new string, so a getConfiguration right after returns it.
        preferences.edit().putString(KEY, Gson().toJson(configuration)).apply()
    }

    companion object Instance {
        private const val KEY = "configuration"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ConfigStore? = null

        fun getInstance(context: Context): ConfigStore = instance ?: synchronized(this) {
            instance ?: ConfigStore(context.applicationContext ?: context).also { instance = it }
        }
    }
}
