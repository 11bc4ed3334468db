package com.bralanor.coregame.common.utility

import android.content.pm.PackageManager
import android.graphics.Insets
import android.graphics.Point
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * packageManger.getInstalledApplications() returns the list of all the apps installed in the device.
 * Their package names are matched against the given list of packageNames.
 */
fun PackageManager.checkAppIsInstalledOrNot(
    packageNames: List<String>
): Boolean {
    // True when at least one of packageNames is installed; an empty list gives false.
    return getInstalledApplications(PackageManager.GET_META_DATA)
        .map { it.packageName }
        .containsAny(packageNames)
}

infix fun <T> Collection<T>.containsAny(elements: Collection<T>): Boolean {
    // A Set argument is used as is; anything else is copied into a Set so each membership check is
    // a hash lookup.
    val other = if (elements is Set<*>) elements else elements.toSet()
    return this.any { it in other }
}

/**
 * Converts the given JSON string to an object of type [T].
 */
inline fun <reified T : Any> String.fromJson(): T? {
    // Gson gives null for empty input, hence the nullable result; malformed JSON throws instead.
    return Gson().fromJson(this, T::class.java)
}

/**
 * Converts the given generic object to a JSON string.
 */
inline fun <reified T : Any> T.toJson(): String {
    return Gson().toJson(this, T::class.java)
}


/**
 * fun to fetch current display size for all android sdk's
 */
fun WindowManager.getScreenDimensions(): Point {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val metric = currentWindowMetrics.windowInsets

        // Per edge, takes the larger of the navigation-bar inset and the cutout safe inset, so no
        // edge is subtracted twice. Example: nav bottom 48, cutout top 80 gives top 80, bottom 48.
        val insets = metric.getInsets(
            WindowInsets.Type.navigationBars()
        ).let { insets ->
            metric.displayCutout?.let { displayCutout ->
                Insets.max(
                    insets,
                    Insets.of(
                        displayCutout.safeInsetLeft,
                        displayCutout.safeInsetTop,
                        displayCutout.safeInsetRight,
                        displayCutout.safeInsetBottom
                    )
                )
            } ?: insets
        }

        val insetsWidth = insets.right + insets.left
        val insetsHeight = insets.top + insets.bottom

        // Example: bounds 1080x2400 with top 80 and bottom 48 gives 1080x2272.
        Point(
            currentWindowMetrics.bounds.width() - insetsWidth,
            currentWindowMetrics.bounds.height() - insetsHeight
        )
    } else {
        // this block is deprecated, however used as a fallback for older sdk versions
        Point().apply {
            @Suppress("DEPRECATION")
            defaultDisplay.getSize(this)
        }
    }
}

@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    keys().asSequence().forEach { key ->
        var value = get(key)
        if (value is JSONArray) {
            // Convert JSONArray to Kotlin List
            val array = value
            // Indexes become keys "0", "1", ... so the elements pass through toMap and nested
            // arrays and objects are converted too.
            value = (0 until array.length()).associate {
                it.toString() to array[it]
            }.let { JSONObject(it).toMap().values.toList() }
        } else if (value is JSONObject) {
            // Convert JSONObject to Kotlin Map
            value = value.toMap()
        } else if (value == JSONObject.NULL) {
            // JSONObject.NULL is mapped to Kotlin null so callers never see the sentinel.
            value = null
        }
        map[key] = value
    }
    return map
}
