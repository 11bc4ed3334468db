/*
 * Keeps the splash, login and logo images on disk in step with URLs held in runtime variables,
 * through a chain of three events. DOWNLOAD_SPLASH_IMG asks storage for the URL last saved for the
 * named image. Its reply, DOWNLOAD_SPLASH_IMG_STORAGE_RESPONSE, asks the downloader for the file
 * only when that saved URL differs from the runtime one. The download reply,
 * DOWNLOAD_SPLASH_IMG_COMPRESS, re-encodes the temp file as PNG under the final name and saves the
 * new URL. The original request payload travels through each step as callback metadata and
 * supplies imgName, tempImgName and downloadPayload.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.downloadsplashimg

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class DownloadSplashComplexEventRouter : ComplexEventRouter {
    override fun route(
        commInterface: ComplexLayerCommInterface,
        pgEvent: PGEvent,
    ) {
        Logger.d(TAG, "route")
        // Any other event name is ignored and gets no response.
        when (pgEvent.eventData.name) {
            "DOWNLOAD_SPLASH_IMG" -> {
                commInterface.onRouterResponse(generateSpeventToCheckImageUrl(pgEvent))
            }

            "DOWNLOAD_SPLASH_IMG_STORAGE_RESPONSE" -> {
                Logger.d(TAG, "DOWNLOAD_SPLASH_IMG_STORAGE_RESPONSE")
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    commInterface.onRouterResponse(generateDownloadSplashImg(pgEvent))
                } else {
                    // A failed storage reply is forwarded to rn_native_callback with its payload
                    // unchanged and the original callbackData.
                    commInterface.onRouterResponse(
                        PGEvent(
                            EventInfo(
                                "rn_native_callback",
                                "rn_native_callback",
                            ),
                            pgEvent.payloadInfo,
                            pgEvent.callbackData,
                        ),
                        false,
                        true,
                    )
                }
            }

            "DOWNLOAD_SPLASH_IMG_COMPRESS" -> {
                Logger.d(TAG, "DOWNLOAD_SPLASH_IMG_COMPRESS")
                // There are three outcomes: a good response with a good download status starts the
                // compress; a good response with a failed download status sends nothing; a failed
                // response is forwarded to rn_native_callback, as in the storage branch.
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo) &&
                    RouterUtility.checkDownloadStatus(
                        pgEvent,
                    )
                ) {
                    // The downloader replies on the main thread, where Glide's get() in
                    // compressImage throws; the image is decoded on a thread of its own.
                    Thread { commInterface.onRouterResponse(compressImage(pgEvent)) }.start()
                } else if (!RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    commInterface.onRouterResponse(
                        PGEvent(
                            EventInfo(
                                "rn_native_callback",
                                "rn_native_callback",
                            ),
                            pgEvent.payloadInfo,
                            pgEvent.callbackData,
                        ),
                        false,
                        true,
                    )
                }
            }
        }
    }

    /*
    Checks url value in preferences
    generatePgEvent to check image link
     */
    private fun generateSpeventToCheckImageUrl(pgEvent: PGEvent): PGEvent {
        // get throws a JSONException if downloadPayload is absent, and this class does not catch
        // it, so such a request fails inside route rather than returning the "na" event.
        val jsonObject = JSONObject(pgEvent.payloadInfo)
        val downloadPayload =
            JSONObject(
                jsonObject.get("downloadPayload").toString(),
            )
        // Each known image name maps to its preference key, and the whole request payload is
        // passed on so it comes back with the storage reply. An unknown or missing imgName
        // (optString gives "") returns the "na" event with "{}".
        when (jsonObject.optString("imgName")) {
            "splash.png" -> {
                return sendSpEventToGetUrl(
                    "splash_image_url",
                    jsonObject.toString(),
                )
            }
            "login.png" -> {
                return sendSpEventToGetUrl(
                    "login_image_url",
                    jsonObject.toString(),
                )
            }
            "meclogo.png" -> {
                return sendSpEventToGetUrl(
                    "mec_logo_image_url",
                    jsonObject.toString(),
                )
            }
        }
        return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
    }

    /**
     * Decides whether a download is needed. The payload's result is itself a JSON string and is
     * parsed again; the metadata is the original DOWNLOAD_SPLASH_IMG payload.
     */
    private fun generateDownloadSplashImg(pgEvent: PGEvent): PGEvent {
        val jsonObject = JSONObject(pgEvent.payloadInfo)
        val resultObject = JSONObject(jsonObject.optString("result"))
        val jsonObj =
            JSONObject(
                pgEvent.eventData.metaData.toString(),
            )
        // get throws if downloadPayload or imgName is missing from the metadata, or fileSource
        // from downloadPayload.
        val downloadPayload = jsonObj.get("downloadPayload").toString()
        val fileSource = JSONObject(downloadPayload).get("fileSource").toString()
        val imgName = jsonObj.get("imgName").toString()
        when (imgName) {
            "splash.png" -> {
                // A download is requested when the saved URL differs from the runtime variable.
                // optString gives "" for a missing key, so a saved "" against a runtime URL
                // triggers a download; a missing runtime variable (null) never equals the saved
                // string, so it triggers one too.
                if (!resultObject.optString("splash_image_url").equals(KrakenApplication.getRuntimeVars()["SPLASH_IMAGE_URL"])) {
                    return PGEvent(
                        EventInfo("download", "downloader"),
                        downloadPayload,
                        EventInfo(
                            "DOWNLOAD_SPLASH_IMG_COMPRESS",
                            "rn_native_callback",
                            pgEvent.eventData.metaData.toString(),
                        ),
                    )
                }
            }
            "login.png" -> {
                if (!resultObject.optString("login_image_url").equals(KrakenApplication.getRuntimeVars()["LOGIN_IMAGE_URL"])) {
                    return PGEvent(
                        EventInfo("download", "downloader"),
                        downloadPayload,
                        EventInfo(
                            "DOWNLOAD_SPLASH_IMG_COMPRESS",
                            "rn_native_callback",
                            pgEvent.eventData.metaData.toString(),
                        ),
                    )
                }
            }
            "meclogo.png" -> {
                if (!resultObject.optString("mec_logo_image_url").equals(KrakenApplication.getRuntimeVars()["MEC_LOGO_IMAGE_URL"])) {
                    return PGEvent(
                        EventInfo("download", "downloader"),
                        downloadPayload,
                        EventInfo(
                            "DOWNLOAD_SPLASH_IMG_COMPRESS",
                            "rn_native_callback",
                            pgEvent.eventData.metaData.toString(),
                        ),
                    )
                }
            }
        }

        // Matching URLs or an unknown name yield an "na" event with an empty payload, ending the
        // chain without a download.
        return PGEvent(EventInfo("na", "na"), "", EventInfo("na", "na"))
    }

    /**
     * Runs on its own thread. Decodes the temp file from filesDir with Glide, blocking on get(),
     * writes it as PNG to the private file named imgName, replacing any earlier one, and deletes
     * the temp file. It then returns a storage event that saves downloadPayload's fileSource under
     * the image's key, so the next comparison matches. With no current activity, a null bitmap,
     * any exception or an unknown name, it returns the "na" event.
     */
    private fun compressImage(pgEvent: PGEvent): PGEvent {
        val jsonObj =
            JSONObject(
                pgEvent.eventData.metaData.toString(),
            )
        val downloadPayload =
            JSONObject(
                jsonObj.get("downloadPayload").toString(),
            )
        val imageName = jsonObj.get("imgName").toString()
        val tempName = jsonObj.get("tempImgName").toString()
        try {
            // The activity is fetched again at each use; if it becomes null after this check, the
            // !! throws and the catch leads to the "na" event.
            if (KrakenApplication.getCurrentActivity() != null) {
                val file = File(KrakenApplication.getCurrentActivity()!!.applicationContext.filesDir, tempName)
                if (file.exists()) {
                    Logger.d(TAG, "file exists")
                }
                val baseContext = KrakenApplication.getCurrentActivity()!!.baseContext
                val myBitmap: Bitmap? =
                    Glide.with(baseContext)
                        .asBitmap()
                        .load(file)
                        .submit()
                        .get()
                if (myBitmap != null) {
                    KrakenApplication.getCurrentActivity()!!.openFileOutput(imageName, Context.MODE_PRIVATE).use { outPut ->
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 90, outPut)
                        outPut.flush()
                    }

                    // Runs only after a successful write; if decoding or writing throws, the temp
                    // file stays in filesDir.
                    file.delete()

                    when (imageName) {
                        "splash.png" -> {
                            return sendSpEventToSaveUrl(
                                "splash_image_url",
                                downloadPayload.optString("fileSource"),
                            )
                        }
                        "login.png" -> {
                            return sendSpEventToSaveUrl(
                                "login_image_url",
                                downloadPayload.optString("fileSource"),
                            )
                        }
                        "meclogo.png" -> {
                            return sendSpEventToSaveUrl(
                                "mec_logo_image_url",
                                downloadPayload.optString("fileSource"),
                            )
                        }
                    }
                } else {
                    Logger.d(TAG, "compressImage -> bitmap is null")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
    }

    /**
     * Sends two preference requests in one storage event: a string get of the image's URL key and
     * an int set of splash_first_launch to 1. payloadData goes in as the third argument of the
     * callback EventInfo and is read back as eventData.metaData when the reply arrives.
     */
    private fun sendSpEventToGetUrl(
        name: String,
        payloadData: String,
    ): PGEvent {
        return PGEvent(
            EventInfo("spevent", "storage"),
            JSONObject()
                .put(
                    "requestArray",
                    JSONArray()
                        .put(
                            RouterUtility.createSingleSPRequest(
                                "sprefLoggedInOnce",
                                "string",
                                "get",
                                name,
                                "",
                            ),
                        )
                        .put(
                            RouterUtility.createSingleSPRequest(
                                "sprefLoggedInOnce",
                                "int",
                                "set",
                                "splash_first_launch",
                                "1",
                            ),
                        ),
                ).toString(),
            EventInfo(
                "DOWNLOAD_SPLASH_IMG_STORAGE_RESPONSE",
                "rn_native_callback",
                payloadData,
            ),
        )
    }

    /**
     * A single string set of the new URL; the "na" callback means no reply is routed back to this
     * class.
     */
    private fun sendSpEventToSaveUrl(
        name: String,
        value: String,
    ): PGEvent {
        return PGEvent(
            EventInfo("spevent", "storage"),
            JSONObject()
                .put(
                    "requestArray",
                    JSONArray()
                        .put(
                            RouterUtility.createSingleSPRequest(
                                "sprefLoggedInOnce",
                                "string",
                                "set",
                                name,
                                value,
                            ),
                        ),
                ).toString(),
            EventInfo("na", "na"),
        )
    }

    companion object {
        val supportedEvents =
            listOf(
                "DOWNLOAD_SPLASH_IMG",
                "DOWNLOAD_SPLASH_IMG_STORAGE_RESPONSE",
                "DOWNLOAD_SPLASH_IMG_COMPRESS",
            )
        const val TAG = "DownloadSplash_Router"
    }
}
