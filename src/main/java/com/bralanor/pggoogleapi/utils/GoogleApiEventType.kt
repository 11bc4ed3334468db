/*
 * Module-internal constants naming the module and its email and phone actions.
 */
package com.bralanor.pggoogleapi.utils

internal object GoogleApiEventType {
    const val MODULENAME = "googleapi"
    const val ACTION_NAME_EMAIL = "email"
    const val ACTION_NAME_PHONE = "phone"
}
