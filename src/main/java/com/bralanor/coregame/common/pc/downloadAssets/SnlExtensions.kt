/*
 * Extension helpers that check whether any listed package is installed, test two collections for a
 * shared element, and measure the window size minus the navigation bar and cutout insets.
 */
package com.bralanor.coregame.common.pc.downloadAssets

import android.content.pm.PackageManager
import android.graphics.Insets
import android.graphics.Point
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager

/**
 * Returns true if any installed application's package name appears in packageNames; an empty list
 * gives false.
 */
fun PackageManager.checkAppIsInstalledOrNot(packageNames: List<String>) : Boolean {
    val isGameAvailable =
        getInstalledApplications(PackageManager.GET_META_DATA)
            .map { it.packageName }.containsAny(packageNames)
    return isGameAvailable
}

fun <T> Collection<T>.containsAny(elements: Collection<T>): Boolean {
    // Converting to a set makes each membership check a hash lookup instead of a list scan.
    val set = if (elements is Set) elements else elements.toSet()
    return any { it in set }
}

fun WindowManager.getScreenDimensions() : Point {
    val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowInsets = currentWindowMetrics.windowInsets
        var insets: Insets = windowInsets.getInsets(WindowInsets.Type.navigationBars())

        // Take the larger of the navigation bar and display cutout insets on each side
        windowInsets.displayCutout?.let { cutout ->
            insets = Insets.max(
                insets,
                Insets.of(
                    cutout.safeInsetLeft,
                    cutout.safeInsetTop,
                    cutout.safeInsetRight,
                    cutout.safeInsetBottom
                )
            )
        }
        // For example, a 1080x2400 window with an 80 top cutout and a 120 bottom bar yields
        // 1080x2200.
        val totalHorizontalInsets = insets.right + insets.left
        val totalVerticalInsets = insets.top + insets.bottom

        Point(
            currentWindowMetrics.bounds.width() - totalHorizontalInsets,
            currentWindowMetrics.bounds.height() - totalVerticalInsets
        )
    } else {
        // Before API 30, the display size is used without subtracting any insets.
        val availableSize = Point()
        defaultDisplay.getSize(availableSize)
        availableSize
    }

    return display
}
