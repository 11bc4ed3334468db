/*
 * Each getter reads one key from KrakenApplication.runtimeVars at call time, with no caching, so
 * later updates show up on the next read. The typed getters convert the raw value according to its
 * runtime type.
 */
package com.bralanor.coregame.common.utility.runtimevars

import com.bralanor.coregame.KrakenApplication

/**
 * Typed reads of KrakenApplication's runtime vars. Values parsed from JSON may come as numbers of
 * another kind or as strings; a missing or unreadable value gives the default.
 */
object RunTimeVarsUtility {
    private fun value(key: String): Any? = KrakenApplication.runtimeVars[key]

    /**
     * Turns any non-null value into text with toString, so the number 3 gives "3".
     */
    fun getStringRunTimeVar(key: String, defaultValue: String = ""): String =
        value(key)?.toString() ?: defaultValue

    /**
     * Only the exact strings "true" and "false" parse; "TRUE" or "1" give the default.
     */
    fun getBooleanRunTimeVar(key: String, defaultValue: Boolean = false): Boolean =
        when (val v = value(key)) {
            is Boolean -> v
            is String -> v.toBooleanStrictOrNull() ?: defaultValue
            else -> defaultValue
        }

    /**
     * A string is parsed as a Double and then truncated, so "2.7" gives 2 and "-2.7" gives -2,
     * while "abc" gives the default.
     */
    fun getIntRunTimeVar(key: String, defaultValue: Int = 0): Int =
        when (val v = value(key)) {
            is Number -> v.toInt()
            is String -> v.toDoubleOrNull()?.toInt() ?: defaultValue
            else -> defaultValue
        }

    /**
     * Follows the same rule as the Int getter: "9.99" becomes 9.
     */
    fun getLongRunTimeVar(key: String, defaultValue: Long = 0L): Long =
        when (val v = value(key)) {
            is Number -> v.toLong()
            is String -> v.toDoubleOrNull()?.toLong() ?: defaultValue
            else -> defaultValue
        }

    fun getFloatRunTimeVar(key: String, defaultValue: Float = 0f): Float =
        when (val v = value(key)) {
            is Number -> v.toFloat()
            is String -> v.toFloatOrNull() ?: defaultValue
            else -> defaultValue
        }

    fun getDoubleRunTimeVar(key: String, defaultValue: Double = 0.0): Double =
        when (val v = value(key)) {
            is Number -> v.toDouble()
            is String -> v.toDoubleOrNull() ?: defaultValue
            else -> defaultValue
        }
}
