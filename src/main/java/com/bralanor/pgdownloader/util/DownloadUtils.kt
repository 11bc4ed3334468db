/*
 * Helps the downloader unpack zip archives, load native libraries through SoLoader, and report
 * analytics events. unzip and loadNativeFile catch exceptions and return a
 * DownloadResponsePayload. On success it carries a success flag and the SUCCEEDED status. On
 * failure it carries an error code chosen by exception type, plus the exception message.
 * getAssetDownloaderAnalyticsMetadata builds the metadata string that sendAnalyticsEvent wraps and
 * posts on a PGEventBus.
 */
package com.bralanor.pgdownloader.util

import android.text.TextUtils
import com.facebook.soloader.SoLoader
import com.facebook.soloader.DirectorySoSource
import com.bralanor.pgdownloader.communication.DownloaderCommunicationController
import com.bralanor.pgdownloader.communication.events.DownloadResponsePayload
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.JsonParseException
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream
import org.json.JSONObject

object DownloadUtils {
    /**
     * Copies only the current entry, because ZipInputStream.read returns -1 at the end of that
     * entry, so unzip must call nextEntry first. An IOException from here reaches unzip's general
     * catch.
     */
    @Throws(IOException::class)
    private fun extractFile(zin: ZipInputStream,outPath: String)
    {
        BufferedOutputStream(FileOutputStream(outPath)).use { bos ->
            val bytesIn = ByteArray(4096)
            var read = 0
            while (zin.read(bytesIn).also { read = it } != -1) {
                bos.write(bytesIn, 0, read)
            }
        }
    }

    /**
     * Prepends filePath as a directory source so SoLoader searches it before its other sources,
     * then loads the library by name. Errors such as UnsatisfiedLinkError are not Exception
     * subclasses, so they pass through uncaught.
     */
    fun loadNativeFile(filePath: String, name:String?): DownloadResponsePayload {
        var downloadResponsePayload: DownloadResponsePayload
        try {
            val datafile =  File(filePath)
            val zSoSource = DirectorySoSource(datafile, 1)
            SoLoader.prependSoSource(zSoSource)
            SoLoader.loadLibrary(name, 0)
            downloadResponsePayload = DownloadResponsePayload(true, DownloadConstants.DOWNLOAD_STATUS_SUCCESS)
        } catch (e: NullPointerException) {
            e.printStackTrace()
            downloadResponsePayload= DownloadResponsePayload(
                false,
                null,
                DownloadErrorCode.DOWNLOAD_NULLPOINTER_ERROR_CODE,
                e.message
            )
        } catch (e: IOException) {
            e.printStackTrace()
            downloadResponsePayload= DownloadResponsePayload(
                false,
                null,
                DownloadErrorCode.DOWNLOAD_IOEXCEPTION_ERROR_CODE,
                e.message
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            downloadResponsePayload= DownloadResponsePayload(
                false,
                null,
                DownloadErrorCode.DOWNLOAD_UNKNOWN_ERROR_CODE,
                e.message
            )
        }
        return downloadResponsePayload
    }

    /**
     * Extracts every entry under destDirectory and keeps the entry paths. A null zipFile makes
     * FileInputStream throw NullPointerException, which is reported with the null-pointer code.
     * Files written before a failing entry stay on disk.
     */
    fun unzip(zipFile: String?,destDirectory:String): DownloadResponsePayload {
        var downloadResponsePayload: DownloadResponsePayload
        try {
            val dir = File(destDirectory)
            // create output directory if it doesn't exist
            if (!dir.exists()) dir.mkdir()
            val fis = FileInputStream(zipFile)
            val zis = ZipInputStream(fis)
            zis.use {
            var ze = zis.nextEntry
            while (ze != null) {
                val fileName = ze.name
                val filePath = destDirectory + File.separator + fileName

                // reject entries that would be written outside the destination directory
                if (!File(filePath).canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                    // Example: destDirectory "/data/out" with entry "../a.so" gives the canonical
                    // path "/data/a.so", which lacks the "/data/out/" prefix and is rejected. The
                    // trailing separator also rejects a sibling such as "/data/outside".
                    throw SecurityException("Zip entry outside target directory: $fileName")
                }

                // create directories for sub directories in zip
                if(!ze.isDirectory) {
                    // Parent directories are made here too, since an archive may list a file
                    // without its directory entry.
                    File(filePath).parentFile?.mkdirs()
                    extractFile(zis,filePath)
                } else File(filePath).mkdirs()

                zis.closeEntry()
                ze = zis.nextEntry
            }
            zis.close()
            }
            downloadResponsePayload= DownloadResponsePayload(true, DownloadConstants.DOWNLOAD_STATUS_SUCCESS)
        }  catch (e: NullPointerException) {
            e.printStackTrace()
            downloadResponsePayload= DownloadResponsePayload(
                false,
                null,
                DownloadErrorCode.DOWNLOAD_NULLPOINTER_ERROR_CODE,
                e.message
            )
        } catch (e: SecurityException) {
            e.printStackTrace()
            downloadResponsePayload= DownloadResponsePayload(
                false,
                null,
                DownloadErrorCode.DOWNLOAD_SECURITY_ERROR_CODE,
                e.message
            )
        }  catch (e: java.lang.Exception) {
            e.printStackTrace()
            downloadResponsePayload= DownloadResponsePayload(
                false,
                null,
                DownloadErrorCode.DOWNLOAD_UNKNOWN_ERROR_CODE,
                e.message
            )
        }
        return downloadResponsePayload
    }

    /**
     * Omits time_diff unless it is positive, and omits failure_reason when it is null or empty.
     * org.json's put with a null value removes the key, so a null assetUrl leaves asset_url out.
     * Example: "u", 0, null gives {"asset_url":"u"}.
     */
    fun getAssetDownloaderAnalyticsMetadata(
        assetUrl: String?,
        timeDiff: Long,
        failureReason: String?
    ): String {
        val metaData = JSONObject()
        return try {
            metaData.put("asset_url", assetUrl)
            if (timeDiff > 0) {
                metaData.put("time_diff", timeDiff)
            }
            if (!TextUtils.isEmpty(failureReason)) {
                metaData.put("failure_reason", failureReason)
            }
            metaData.toString()
        } catch (e: JsonParseException) {
            ""
        }
    }
    /**
     * The metadata is stored as a JSON string value, so receivers get it escaped rather than as a
     * nested object. The callback name and type are read from DownloaderCommunicationController on
     * each call, and a new PGEventBus posts each event.
     */
    fun sendAnalyticsEvent(
        event: String, id: String,
        metadata: String
    ) {
        val analyticsPayload = JSONObject()
        analyticsPayload.put("event", event)
        analyticsPayload.put("id", id)
        analyticsPayload.put("metadata", metadata)
        val eventInfo = EventInfo(
            DownloaderCommunicationController.analyticsEventCallbackName,
            DownloaderCommunicationController.analyticsEventCallbackType,
            DownloadConstants.EVENTNAME
        )
        val pgEvent = PGEvent(
            eventInfo, analyticsPayload.toString(),
            EventInfo("na", "na")
        )
        val pgEventBus = PGEventBus()
        pgEventBus.postEvent(pgEvent)
    }
}
