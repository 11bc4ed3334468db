/*
 * Holds the downloader's shared string values: controller kinds, download status names, storage
 * and request keys, and analytics event names and ids. DownloadUtils reads DOWNLOAD_STATUS_SUCCESS
 * for successful payloads and EVENTNAME as the event name passed to EventInfo.
 */
package com.bralanor.pgdownloader.util

object DownloadConstants {
    const val CONTROLLER_WORKER = "worker"
    const val CONTROLLER_DOWNLOAD_MANAGER = "manager"
    const val DOWNLOAD_STATUS_PENDING = "PENDING"
    const val DOWNLOAD_STATUS_QUEUED = "QUEUED"
    const val DOWNLOAD_STATUS_STARTED = "STARTED"
    const val DOWNLOAD_STATUS_RUNNING = "RUNNING"
    const val DOWNLOAD_STATUS_PAUSED = "PAUSED"
    /**
     * The constant is named SUCCESS but its value is "SUCCEEDED", so any code that compares status
     * strings must match the value, not the name.
     */
    const val DOWNLOAD_STATUS_SUCCESS = "SUCCEEDED"
    const val DOWNLOAD_STATUS_FAILED = "FAILED"
    /**
     * This has the same text as EventType.MODULENAME, and sendAnalyticsEvent passes it as the
     * third EventInfo argument.
     */
    const val EVENTNAME = "downloader"
    const val ANALYTICS_ENABLED = "ANALYTICS_ENABLED"
    const val AUTO_UPDATE_ENABLED = "AUTO_UPDATE_ENABLED"

    /********************************  STRINGS *********************************/
    const val DOWNLOAD_RESULT = "DOWNLOAD_RESULT"
    const val DOWNLOADED_FILE_MAP = "DOWNLOADED_FILE_MAP"
    const val FILE_HASH_CODE = "HASH_CODE"
    const val FILE_CODE = "file_code"
    const val FILE_VERSION = "file_version"
    const val DOWNLOAD_FILE_DIRECTORY = "directory"
    const val DOWNLOAD_FILE_NAME = "file_name"
    const val FILE_URL = "url"
    const val DOWNLOADER_SP = "DOWNLOADER_SP"
    const val REQUEST_JSON = "REQUEST_JSON"
    const val LIBRARY_NAME = "LIBRARY_NAME"


    // Analytics event Ids
    const val EVENT_NAME_ACTION_SUCCESS = "action_succeeded"
    const val EVENT_NAME_ACTION_FAIL = "action_failed"
    const val EVENT_ID_ASSET_DOWNLOAD_WORK_STARTED =
        "assetDownloader/workerStarted"
    const val EVENT_ID_ASSET_DOWNLOAD_COMPLETED = "assetDownloader/downloadCompleted"
    const val EVENT_ID_ASSET_DOWNLOAD_FAILED = "assetDownloader/downloadFailed"
    const val EVENT_ID_ASSET_SO_LOADING_FAILED = "assetDownloader/soLoadingFailed"
}
