/*
 * Wraps one private SharedPreferences file as a process-wide singleton, giving typed reads with
 * defaults and single-key writes. Each write opens its own editor and uses apply, so it updates
 * memory at once and reaches disk asynchronously.
 */
package com.bralanor.pglocation.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Class to handle storage related operation
 */
internal class StorageUtil private constructor(context: Context) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)

    companion object {
        const val SHARED_PREF_NAME = "UnityActivity"

        @Volatile
        private var INSTANCE: StorageUtil? = null
        // Double-checked locking on the volatile field yields one instance; only the context from
        // the first call is used, later contexts are ignored.
        fun getInstance(context: Context) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: StorageUtil(context).also { INSTANCE = it }
            }
    }

    fun clearData() {
        sharedPreferences.edit().clear().apply()
    }

    fun getBoolean(key: String, defaultVal: Boolean) = sharedPreferences.getBoolean(key, defaultVal)

    fun getLong(key: String, defaultVal: Long) = sharedPreferences.getLong(key, defaultVal)

    /**
     * A stored null also falls back to defaultVal.
     */
    fun getString(key: String, defaultVal: String = "") =
        sharedPreferences.getString(key, defaultVal) ?: defaultVal

    fun putLong(key: String, value: Long) {
        val editor = sharedPreferences.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun putString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }
}
