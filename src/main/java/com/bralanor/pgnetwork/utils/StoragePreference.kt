/*
 * Stores strings in one private SharedPreferences file through a lazily built singleton, and reads
 * a remember-me flag from a second file. getInstance uses double-checked locking on a volatile
 * field so only one instance is created, and the context from the first call is kept while later
 * ones are ignored.
 */
package com.bralanor.pgnetwork.utils

import android.content.Context
import android.content.SharedPreferences

class StoragePreference(val context: Context) {
    private val preferences: SharedPreferences

    companion object {
        @Volatile
        private var sInstance: StoragePreference? = null

        fun getInstance(context: Context): StoragePreference {
            var instance = sInstance
            if (instance == null) {
                synchronized(this) {
                    instance = sInstance
                    if (instance == null) {
                        instance = StoragePreference(context)
                        sInstance = instance
                    }
                }
            }
            return instance!!
        }
    }

    init {
        preferences =
            context.getSharedPreferences(
                "com.rummycircle.network.cookies",
                Context.MODE_PRIVATE
            )
    }

    fun saveString(key: String, value: String) {
        val editor = preferences.edit()
        editor.putString(key, value)
        // apply() writes to disk in the background, but the value can be read back at once.
        editor.apply()
    }

    fun getString(key: String, defaultVal: String): String {
        return preferences.getString(key, defaultVal) ?: defaultVal
    }

    fun clear2() {
        preferences.edit().clear().apply()
    }

    fun isRememberMe(): Boolean {
        val shared = context.getSharedPreferences(
            "sprefLoggedInOnce",
            Context.MODE_PRIVATE
        )
        // Returns true when the flag was never saved.
        return shared.getBoolean("rememberMe", true)
    }
}
