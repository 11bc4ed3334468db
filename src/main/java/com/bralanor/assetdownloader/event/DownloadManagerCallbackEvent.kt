package com.bralanor.assetdownloader.event

import com.bralanor.pgeventbus.event.PGEvent

/**
 * A reply of the downloader to the priority queue (type PRIORITY_ASSET_DOWNLOAD_TYPE).
 */
class DownloadManagerCallbackEvent : PGEvent()
