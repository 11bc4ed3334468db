package com.bralanor.assetdownloader.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * State shared by the asset downloader: the scope its queue and file work run in.
 */
object AssetDownloaderVarStore {
    val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())
}
