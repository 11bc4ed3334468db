/*
 * Collects log text per id in LoggerInfo instances, zips a log together with an optional
 * screenshot into the app's files directory, and uploads the zip as a multipart request through
 * router events. Callers must call createLogger first, because addLogs and sendLogsToServer do
 * nothing for unknown ids. sendLogsToServer attaches metadata, writes the zip and hands a PGEvent
 * to the supplied comm interface. On success the zip named in the request is deleted, and on
 * failure the same request is rebuilt and resent after five minutes. All ids share one stored
 * screenshot, so the latest one goes with every upload.
 */
package com.bralanor.dynamicrc.unitymodule.util.logger

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.logger.RapRequestItem
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.google.gson.Gson
import org.json.JSONObject
import com.google.gson.reflect.TypeToken

object LoggerUtility {
    const val TAG = "LoggerUtility"

    /**
     * Holds the latest compressed screenshot; screenshotData replaces it, and nothing here clears
     * it after an upload, so later uploads reuse it.
     */
    private var screenShotData:ByteArray? = null

    /**
     * Maps a logger id to its LoggerInfo; an entry lives from createLogger until destroyLogger.
     */
    private val loggerMap = HashMap<String,LoggerInfo>()

    /**
     * IO-dispatcher scope used for the delayed retries; the jobs it launches are not cancelled
     * anywhere here.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Deletes each file whose name is a key of fileData from filesDir, which is the name
     * sendScreenShotDataToServer gave the zip; File.delete returns false instead of throwing for a
     * missing file.
     */
    private fun deleteFilesInRequest(item: RapRequestItem){
        Logger.d(TAG,"deleteFilesInRequest")
        val filesMap = item.fileData
        try {
            if (filesMap.size > 0) {
                filesMap.forEach {
                    val isFileDeleted = File(KrakenApplication.applicationContext.filesDir, it.key).delete()
                    Logger.d(TAG, "RAP file deleted:: $isFileDeleted")
                }
            }
        } catch (ex: Exception) {
            Logger.e(TAG, "RAP File Delete Failed")
            ex.printStackTrace()
        }
    }

    private fun generateLogMetaDataObject(logObj: LoggerInfo): LoggerMetaData {
        val logId = logObj.getMetaData("id")?.toString() ?: ""
        // A stored "null" and a missing key both give 0; any other value must parse as an Int, or
        // NumberFormatException reaches the caller.
        val userId: Int = logObj.getMetaData("user_id")?.let {
            if (it == "null")
                0
            else
                it.toString().toInt()
        } ?: 0
        // A missing key defaults to 0, and going through toString accepts numbers or numeric
        // strings, so "42" becomes 42L; sendLogsToServer stores these ids as strings.
        val aaId = (logObj.getMetaData("aa_id") ?: 0L).toString().toLong()
        val gameId = (logObj.getMetaData("game_id") ?: 0L).toString().toLong()
        val tournamentId = (logObj.getMetaData("tournament_id") ?: 0L).toString().toLong()
        val timeStamp = (logObj.getMetaData("timestamp") ?: 0L).toString().toLong()

        return LoggerMetaData(logId,userId,aaId,gameId,tournamentId,timeStamp)
    }

    private fun generateUploadFileEvent(item: RapRequestItem): PGEvent {
        val networkPayloadMetaData = item.formData  //metaData
        val networkPayloadFile = item.fileData      //file
        
        // metaData and file are JSON strings nested inside this JSON object, so a receiver has to
        // decode them a second time.
        val eventData = JSONObject().apply {
            put("isRAP",true)
            put("metaData", Gson().toJson(networkPayloadMetaData))
            put("file",Gson().toJson(networkPayloadFile))
        }

        val networkPayLoadData = RouterUtility.createNetworkPayload(
            "UPLOAD","multipart/form-data",
            item.url,eventData.toString())

        val routerEventRequestInfo = EventInfo("api", "network")
        // Carries the whole request item as JSON; both upload handlers parse a RapRequestItem out
        // of event metaData in this same form.
        val routerEventResponseInfo = EventInfo("RAP_NETWORK_RESPONSE",
            "unity_native_callback",Gson().toJson(item))
        /*
        * Event Info :: AT Native --> it will contain type as unity_native_callback and command as RAP_NETWORK_RESPONSE
        * Event Data :: JSON String [{metaData, file}]
        * */
        return PGEvent(routerEventRequestInfo,networkPayLoadData, routerEventResponseInfo)
    }

    private fun isProductionLogEnabled():Boolean {
        return try {
            KrakenApplication.getRuntimeVars()["enableLogDump"].toString().toBoolean()
        } catch (ignored:Exception) {
            true
        }
    }

    private suspend fun resendUploadRequestWithDelay(delayInMillis:Long,requestJson:String){
        // Suspends without blocking the IO thread; handleFileUploadFailed passes 300000 ms, which
        // is five minutes.
        delay(delayInMillis)
        Logger.d(TAG,"handleFileUploadFailed::started")
        val requestData = Gson().fromJson<RapRequestItem>(
            requestJson,
            object : TypeToken<RapRequestItem>() {}.type
        ) as RapRequestItem

        val event = generateUploadFileEvent(requestData)
        // The retry goes through the bridge because the failure handler receives only the event
        // and has no comm interface to use.
        KrakenUnityBridge.requestNative(Gson().toJson(event.eventData),event.payloadInfo, Gson().toJson(event.payloadInfo))
    }

    private fun sendScreenShotDataToServer(id:String, ssData: ByteArray?, commInterface: ComplexLayerCommInterface) {
        Logger.d(TAG,"sendScreenShotDataToServer:: ssData:: $ssData")
        Logger.d(TAG,"coroutine::sendScreenShotDataToServer:: ssData:: $ssData")
        try {
            // An unknown or already destroyed id ends the upload after a debug log.
            val currentObj = loggerMap[id]
            if(currentObj == null) {
                Logger.d(TAG,"currentObj is null")
                return
            }
            val logMetaDataObj = generateLogMetaDataObject(currentObj)
            val allMetaData = loggerMap[id]?.getAllMetaData()
            // Adds the extension to the metadata map fetched from the logger before it becomes the
            // request's form data.
            allMetaData?.put("extension",".zip")

            val logFileName = currentObj.deriveLogfileName(logMetaDataObj)
            val rawData = loggerMap[id]?.getAllData()?.array()
            val pathTemp = KrakenApplication.applicationContext.filesDir
            // Writes a zip holding screenshot.jpeg and the .log entry into filesDir; ssData is
            // null when screenshots are disabled.
            NativeUtil.createZip(pathTemp,"$logFileName.zip",
                "screenshot.jpeg","$logFileName.log", ssData, rawData)
            val fileMap = HashMap<String, String>()
            // The key is the zip's file name, which deleteFilesInRequest uses to remove it after a
            // successful upload.
            fileMap["$logFileName.zip"] = "log"
            val item = RapRequestItem("","uploadData",
                UrlUtility.mrcUrl+KrakenApplication.getRuntimeVars()["rapLogPostUrl"],allMetaData,fileMap,true)

            sendUploadNetworkRequest(item,commInterface)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.e(TAG, "ex:: ${ex.message}")
            CrashlyticsUtility.logException(ex)
        }
    }

    private fun sendUploadNetworkRequest(item: RapRequestItem, commInterface: ComplexLayerCommInterface) {
        Logger.d(TAG,"sendUploadNetworkRequest")
        val event = generateUploadFileEvent(item)
        // Hands the event to the comm interface for routing and does not wait for the upload
        // result.
        commInterface.onRouterResponse(event)
    }

    fun addLogs(id:String,data:String){
        Logger.d(TAG,"addLogs")
        // Logs for an id that has no logger are silently dropped.
        if(loggerMap.containsKey(id)) {
            loggerMap[id]?.addLogs(data)
        }
    }

    fun createLogger(id:String){
        Logger.d(TAG,"creating logger Instance:: id:: $id")
        // A repeated call with an existing id keeps the old logger and its collected logs.
        if(!loggerMap.containsKey(id)) {
            loggerMap[id] = LoggerInfo(id)
        }
    }

    fun destroyLogger(id:String){
        Logger.d(TAG,"destroying logger Instance")
        if(loggerMap.containsKey(id)) {
            loggerMap.remove(id)
        }
    }

    fun handleFileUploadFailed(pgEvent: PGEvent){
        Logger.d(TAG,"handleFileUploadFailed::called")
        // Runs off the caller's thread so the five-minute wait does not block it; null metaData
        // schedules nothing.
        coroutineScope.launch {
            val metaDataString =  pgEvent.eventData.metaData
            metaDataString?.let {
                resendUploadRequestWithDelay(300000L,metaDataString)
            }
        }
    }

    fun handleFileUploadSuccess(pgEvent: PGEvent) {
        val metaDataString =  pgEvent.eventData.metaData
        
        Logger.d(TAG,"handleFileUploadSuccess::metadata:: $metaDataString")
        metaDataString?.let {
            // Parses the request item echoed back in the event, whose fileData names the files to
            // delete.
            val requestItem = Gson().fromJson<RapRequestItem>(
                    metaDataString,
                    object : TypeToken<RapRequestItem>() {}.type
                ) as RapRequestItem
            deleteFilesInRequest(requestItem)
        }
    }

    fun isLoggerAvailable(): Boolean {
        Logger.d(TAG,"isLoggerAvailable")
        return try {
            // A null lookup result becomes the string "null", which toBoolean reads as false; only
            // "true", in any letter case, or an exception returns true.
            KrakenApplication.getRuntimeVars()["enableLogDump"].toString().toBoolean()
        } catch (ignored:Exception) {
            true
        }
    }

    fun onRAPSuccess(toastMsg:String){
        Logger.d(TAG,"onRAPSuccess:: $toastMsg")
        KrakenUnityBridge.unityGameController.showToastMessage(toastMsg)
    }

    fun screenshotData(sShotData: ByteArray) {
        // Stores only the compressed form and replaces any earlier screenshot.
        screenShotData = ImageUtility.getCompressedBitmap(sShotData)
    }

    fun sendLogsToServer(id:String,timestamp:String,aaID:String,gameID:String,tournamentID:String,
                         commInterface: ComplexLayerCommInterface){
        Logger.d(TAG, "sendLogsToServer")
        // For an unknown id nothing is built or sent.
        if(loggerMap.containsKey(id)){
            loggerMap[id]?.let {
                val metaData = HashMap<String,String>().apply {
                    put("aa_id", aaID)
                    put("game_id", gameID)
                    put("tournament_id", tournamentID)
                    put("timestamp", timestamp)
                }
                // generateLogMetaDataObject later parses these strings as Long, so non-numeric
                // values abandon the upload in its catch.
                it.addMetaData(metaData)
            }
            var rapScreenshotEnabled = 0
            try {
                // Only the value 1 attaches the screenshot; a lookup error leaves 0, which leaves
                // the screenshot out.
                rapScreenshotEnabled = RunTimeVarsUtility.getIntRunTimeVar("rapScreenshotEnabled",0)
            }catch(ignored:java.lang.Exception){
                ignored.printStackTrace()
            }

            if(rapScreenshotEnabled == 1){
                sendScreenShotDataToServer(id,screenShotData,commInterface)
            }else{
                sendScreenShotDataToServer(id,null,commInterface)
            }
        }
    }
}
