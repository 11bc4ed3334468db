/*
 * Pairs a request id with the action name it asks for.
 */
package com.bralanor.pglocation.util

data class LocationRequestData(val requestId: String = "", val actionName: String = "")
