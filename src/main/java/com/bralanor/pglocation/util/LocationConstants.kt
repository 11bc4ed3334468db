/*
 * Holds a shared status bar colour.
 */
package com.bralanor.pglocation.util

object LocationConstants {
   /**
    * A var, so any caller can replace this hex string at runtime.
    */
   var COLOR_STATUSBAR = "#c91b12"
}
