/*
 * Wraps a private SharedPreferences file named spName and writes single string values into it.
 */
package com.bralanor.pgnotification

import android.content.Context

internal class PreferenceStore(mContext: Context, spName: String) {
    private val preferences = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE)
    fun saveString(key: String, value: String) {
        // commit writes on the calling thread before returning, unlike apply.
        preferences.edit().putString(key, value).commit()
    }
}
