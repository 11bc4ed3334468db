/*
 * Holds one download request: an array of DownloadPayload entries plus optional settings. Besides
 * the array, id is the only field with no default, so callers must always pass it.
 */
package com.bralanor.pgdownloader.communication.events

data class DownloadRequest(
    val requestArray: Array<DownloadPayload>,
    val notificationVisibility: Int? = null,
    val autoUpdateEnabled: Boolean? = false,
    val autoUpdateDelay: Long? = 3000,
    val enableAnalytics: Boolean? = false,
    val id: String?,
    val workPolicy: Int? = 1,
    val controller: String? = "worker",
    val mimeType: String? = null,
    val title:String?=null
)
