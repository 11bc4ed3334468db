/*
 * Holds the status bar color string that PGPermissionActivity parses.
 */
package com.bralanor.pgpermission

object PermissionConstant {
    var color = "#c91b12"
}
