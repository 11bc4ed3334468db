/*
 * Watches a game session for signs of automated play by keeping one monitor per game id and
 * combining sensor readings with touch data. The host must forward lifecycle callbacks and touches
 * to it. startSensorEvent registers light, accelerometer and proximity listeners, and
 * startTouchEvent stores the room, match and dice layout. onTouchEvent then turns each qualifying
 * touch into an analytics record that copies the latest sensor values, battery level,
 * installed-app check and dice hit test. After the configured number of completed touches, touch
 * and sensor monitoring switch themselves off. sendDeviceInfo separately reports rooted,
 * developer-option and accessibility flags.
 */
package com.bralanor.coregame.common.pc.security

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.view.MotionEvent

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.pc.downloadAssets.checkAppIsInstalledOrNot
import com.bralanor.coregame.common.pc.models.DicePointsModel
import com.bralanor.coregame.common.utility.getScreenDimensions
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class GameSecurity(val activity: Activity, val gameId: String) : SensorEventListener, GameSecurityContract {
    companion object{
        /**
         * Keyed by game id and never pruned here, so a later request for the same id returns the
         * first instance, still bound to the Activity it was created with.
         */
        private val instanceMap = hashMapOf<String,GameSecurity>()

        /**
         * Creates the monitor on first request and returns the cached one afterwards; the result
         * is never null despite the nullable type.
         */
        fun getInstance(gameId: String, activity: Activity) : GameSecurity? {
           return if(instanceMap.containsKey(gameId)){
               instanceMap[gameId]
            } else {
               instanceMap[gameId] = GameSecurity(activity, gameId)
               instanceMap[gameId]
            }
        }
    }

    //Touch Event Variables
    private var touchEventsCount = 0
    /**
     * Latest proximity and light readings, copied into every touch record; both stay 0 until the
     * sensor reports.
     */
    var proximity: Float = 0.0F
    var light: Float = 0.0F
    var roomId: Long = 0
    var matchNumber: Int = 0
    /**
     * Time of the last accepted strong movement, used to throttle movement detection to one per
     * 500 ms.
     */
    var lastUpdate: Long = System.currentTimeMillis()
    var sensorManager: SensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Set by accelerometer readings: true after a strong reading and cleared by the next calm one.
     */
    var isDeviceMoving: Boolean = false
    var isTouchMonitoringOn = false
    /**
     * Survives onPause so onResume knows to re-register sensors and re-arm touches; only
     * stopSensorEvent clears it.
     */
    var isSensorEventsOn = false
    private val maxActionEventsCount = 3
    private var executors: ExecutorService = Executors.newCachedThreadPool()
    /**
     * True from a down until its up, cancel or outside; it decides whether the sequence id
     * advances.
     */
    var startStream = false
    private var touchEventsSequenceId = 1
    var touchUniqueId = ""
    /**
     * Must be set through startTouchEvent before touches are handled, because onTouchEvent and
     * onResume dereference it with !!.
     */
    var dicePointsModel: DicePointsModel? = null
    /**
     * Written by the dice hit test: the touched dice's index, or -1 when no dice was hit.
     */
    var diceIndex = -1
    /**
     * Read once at construction; coordinate scaling and the suspicious-app check use it with !!,
     * so touch handling needs it present.
     */
    private val botConfigData: BotConfigData? = KrakenApplication.runtimeVars["BOT_CONFIG_HASHMAP"] as? BotConfigData

    /**
     * Runs the device checks once when the monitor is built; their results are not stored here.
     */
    init {
        SecurityUtilities.chkBatteryPercentage(activity)
        SecurityUtilities.isdevOptionsEnabled(activity)
        SecurityUtilities.isRooted(activity)
        SecurityUtilities.isAccessibilitySettingsOn(activity)
    }

    /**
     * Each chk helper registers this object for one sensor at game rate, and its readings arrive
     * in onSensorChanged.
     */
    private fun chkAcceleration() {
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
    }

    private fun chkLight() {
        val light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
        sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_GAME)
    }

    private fun chkProximity() {
        val proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_GAME)
    }


    /**
     * Rescales a screen x to the configured base width: with a base of 1080 on a 1440-wide screen,
     * x 720 becomes 720 × 1080 / 1440 = 540.
     */
    private fun getBaseSizePointX(inputX: Float) = (inputX * (botConfigData?.basicScreenResolutionX!!)) / (activity.windowManager.getScreenDimensions()).x

    private fun getBaseSizePointY(inputY: Float) = (inputY * (botConfigData?.basicScreenResolutionY!!)) / (activity.windowManager.getScreenDimensions()).y

    override fun onResume() {
        if (isSensorEventsOn) {
            startSensorEvent()
            startTouchEvent(roomId, matchNumber, dicePointsModel!!)
        }
    }

    /**
     * Unregisters all sensors but leaves isSensorEventsOn set, so a later onResume restores
     * monitoring.
     */
    override fun onPause() {
        sensorManager.unregisterListener(this)
        stopTouchEvent()
    }

    // touch event actions start from here
    override fun startTouchEvent(
            roomId: Long,
            matchNumber: Int,
            dicePointsModel: DicePointsModel
    ) {
        // Arms touch capture and stores the room, match and dice layout that each record carries.
        isTouchMonitoringOn = true
        this.roomId = roomId
        this.matchNumber = matchNumber
        this.dicePointsModel = dicePointsModel
    }

    override fun stopTouchEvent() {
        isTouchMonitoringOn = false
    }

    // touch event actions end here

    // sensor event actions start from here

    override fun startSensorEvent() {
        // Registering again after a resume replaces the earlier registration for the same listener
        // and sensor.
        isSensorEventsOn = true
        chkLight()
        chkAcceleration()
        chkProximity()
    }

    override fun stopSensorEvent() {
        isSensorEventsOn = false
        sensorManager.unregisterListener(this)
    }

    // sensor event actions end here

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        val sensor = event.sensor.type
        if (event.sensor.type == Sensor.TYPE_LIGHT) {
            light = event.values[0]
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            val curTime = System.currentTimeMillis()
            val deltaTime = curTime - lastUpdate
            // squared magnitude compared against squared earth gravity: gravity alone, lying still,
            // gives about 1, so moving is at least twice that (about 1.4 g)
            val acceleration = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH)
            // Example: a reading of (14, 0, 9.8) gives (196 + 96.04) / 96.17 ≈ 3.04, which counts
            // as moving; a phone lying flat gives about 1.0.
            if (acceleration>=2.0f) {
                // Strong readings within 500 ms of the last accepted one are dropped and leave
                // isDeviceMoving unchanged.
                if (deltaTime < 500L) {
                    return
                }
                lastUpdate = curTime
                isDeviceMoving = true
            } else {
                // A calm reading clears the flag at once, with no throttling.
                isDeviceMoving = false
            }
        }

        if (event.sensor.type == Sensor.TYPE_PROXIMITY) {
            proximity = event.values[0]
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onTouchEvent(event: MotionEvent) {
        // Only down, move, pointer down/up, up, cancel and outside actions produce a record; all
        // other actions return early.
        if (!isTouchMonitoringOn) return
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            startStream = true
            // Each new gesture gets a fresh id that every record in the stream shares.
            touchUniqueId = UUID.randomUUID().toString()
        } else if (event.actionMasked == MotionEvent.ACTION_MOVE || event.actionMasked == MotionEvent.ACTION_POINTER_DOWN || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {

        } // 1 for UP, 3 for ACTION_CANCEL, 4 for OUTSIDE
        else if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL || event.actionMasked == MotionEvent.ACTION_OUTSIDE) {
           startStream = false
            // Only ending actions count toward the configured limit that is checked after sending.
            touchEventsCount++
        } else return

        val action = event.action
        val actionButton = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) event.actionButton else 0
        val pointerId = event.getPointerId(0)
        // The record carries coordinates scaled to the base resolution, while the dice hit test
        // below uses the raw ones.
        val x: Float = getBaseSizePointX(event.x)
        val y: Float = getBaseSizePointY(event.y)
        val size = event.size
        val toolType = event.getToolType(0)
        val buttonState = event.buttonState
        val classification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) event.classification else MotionEvent.CLASSIFICATION_NONE
        val metaState = event.metaState
        val flags = event.flags
        val edgeFlags = event.edgeFlags
        val pointerCount = event.pointerCount
        val historySize = event.historySize
        val eventTime = event.eventTime
        val downTime = event.downTime
        val deviceId = event.deviceId
        val source = event.source
        val pressure = event.pressure
        val xPrecision = event.xPrecision
        val yPrecision = event.yPrecision
        val batteryPercentage = SecurityUtilities.chkBatteryPercentage(activity)
        // Records inside a stream reuse the current id, and the ending record takes it and then
        // increments it. For example, down, moves and up all get 1, and the next down gets 2.
        val sequenceId = if (startStream) touchEventsSequenceId else touchEventsSequenceId++
        val listOfSuspiciousApps = activity.packageManager.checkAppIsInstalledOrNot(botConfigData?.listOfApps!!)
        // Also sets diceIndex as a side effect, which is read on the next line.
        val isDicePlaced = deteremineDiceTouchAreaOrNot(dicePointsModel!!, event.x, event.y)
        val diceTouchIndex = diceIndex
        val headerVersion = "400.28"
        val eventData = TouchData(
                action,
                actionButton,
                pointerId,
                x,
                y,
                toolType,
                buttonState,
                classification,
                metaState,
                flags,
                edgeFlags,
                pointerCount,
                historySize,
                eventTime,
                downTime,
                deviceId,
                source,
                pressure,
                xPrecision,
                yPrecision,
                isDeviceMoving,
                batteryPercentage,
                proximity,
                light,
                roomId,
                matchNumber,
                size,
                headerVersion,
                sequenceId,
                touchUniqueId,
                listOfSuspiciousApps,
                isDicePlaced,
                diceTouchIndex)
        sendTouchAnalytics(eventData)
        Logger.e("Game", Gson().toJson(eventData, TouchData::class.java))

        // Compared with ==, so monitoring stops only when the count equals the limit exactly; a
        // null limit never matches.
        if (touchEventsCount == botConfigData?.max_no_of_events) {
            stopTouchEvent()
            stopSensorEvent()
            // Resetting lets a later startTouchEvent count a fresh batch from zero.
            touchEventsCount = 0
        }
    }

    private fun checkLiesBetweenXandY(minx: Float, maxx: Float, miny: Float, maxy: Float, x: Float, y: Float): Boolean {
        // Bounds are inclusive, so a touch exactly on an edge counts as inside.
        if (minx <= x && x <= maxx && miny <= y && y <= maxy) return true
        return false
    }

    /**
     * Takes min x and max y from corner 0, max x from corner 2 and min y from corner 1. The first
     * dice containing the point wins.
     */
    private fun deteremineDiceTouchAreaOrNot(dicePointsModel: DicePointsModel, touchXPoint: Float, touchYPoint: Float): Boolean {
        diceIndex = -1
        dicePointsModel.forEachIndexed { index, dicePointsModelItem ->
            val minXPoint = dicePointsModelItem.diceCoordinates[0].x
            val maxXPoint = dicePointsModelItem.diceCoordinates[2].x
            val minYPoint = dicePointsModelItem.diceCoordinates[1].y
            val maxYPoint = dicePointsModelItem.diceCoordinates[0].y
            if (checkLiesBetweenXandY(minXPoint, maxXPoint, minYPoint, maxYPoint, touchXPoint, touchYPoint)) {
                diceIndex = dicePointsModelItem.diceIndex
                return true
            }
        }
        return false
    }

    override fun sendDeviceInfo(isOnline: Boolean) {
        val configData = when {
            // Uses the online or practice-game check; a null result sends nothing.
            isOnline -> SecurityUtilities.computeDataBasedOnConfig(gameId)
            else -> SecurityUtilities.computeDataBasedOnConfigPracticeGame(gameId)
        } ?: return

        val (isDeveloperOpsEnabled, isAccessibilityServiceEnabled, isRooted) = when {
            // A true first value reports all flags false. Otherwise the reason string sets exactly
            // one flag, and an unrecognized reason also reports all false.
            configData.first -> Triple(false, false, false)
            else -> when (configData.second) {
                "ROOT_ENABLED" -> Triple(false, false, true)
                "OPEN_ACCESSIBILITY_SETTINGS" -> Triple(false, true, false)
                "OPEN_DEVELOPER_OPTIONS_SETTINGS" -> Triple(true, false, false)
                else -> Triple(false, false, false)
            }
        }

        val securityEventsModel = SecurityEventsModel(isRooted, isDeveloperOpsEnabled, isAccessibilityServiceEnabled)
        val timeStamp = System.currentTimeMillis().toString()
        // The flags go out as Gson JSON, whereas touch records use the data class's toString.
        val analyticsEvent = AnalyticsUtil.getAnalyticalEventsForBotData("device_state", "/trackbot", Gson().toJson(securityEventsModel,SecurityEventsModel::class.java), timeStamp, UrlUtility.botAnalyticsUrl)
        val payload = JsonObject()
        // The active product is read from runtime vars, and toString turns a missing entry into
        // the string "null".
        payload.addProperty("activeProduct", KrakenApplication.runtimeVars["bot_events"].toString())
        payload.addProperty("eventData", analyticsEvent)
        AnalyticsUtil.sendAnalyticsEvent("device_state", payload.toString(), "", "")
    }

    private fun sendTouchAnalytics(eventData: TouchData) {
        val timeStamp = System.currentTimeMillis().toString()
        // Touch records are sent to the same bot-analytics endpoint as device state, but under the
        // motion_event name.
        val analyticsEvent = AnalyticsUtil.getAnalyticalEventsForBotData("motion_event", "/trackbot", eventData.toString(), timeStamp,UrlUtility.botAnalyticsUrl)
        val payload = JsonObject()
        payload.addProperty("activeProduct", KrakenApplication.runtimeVars["bot_events"].toString())
        payload.addProperty("eventData", analyticsEvent)
        AnalyticsUtil.sendAnalyticsEvent("motion_event", payload.toString(), "", "")
    }

}
