// Stand-in for Play Asset Delivery's pack state (not served here), with the member names the app's
// code calls: a() bytes downloaded, b() error code, c() pack name, d() status (AssetPackStatus),
// e() total bytes to download.
package com.google.android.play.core.assetpacks

class AssetPackState(
    private val name: String,
    private val status: Int,
    private val errorCode: Int,
    private val bytesDownloaded: Long,
    private val totalBytesToDownload: Long,
) {
    fun a(): Long = bytesDownloaded
    fun b(): Int = errorCode
    fun c(): String = name
    fun d(): Int = status
    fun e(): Long = totalBytesToDownload
}
