/*
 * Declares the game screen's calls into the bot telemetry: lifecycle hooks, start and stop calls
 * for touch and sensor capture, raw touch forwarding and a device-info report.
 */
package com.bralanor.coregame.common.pc.security

import android.view.MotionEvent
import com.bralanor.coregame.common.pc.models.DicePointsModel

/** The game screen's hooks into the bot telemetry (GameSecurity). */
interface GameSecurityContract {
    fun onResume()
    fun onPause()
    /**
     * Ties the captured touches to a room id, a match number and the board's dice areas.
     */
    fun startTouchEvent(roomId: Long, matchNumber: Int, dicePointsModel: DicePointsModel)
    fun stopTouchEvent()
    fun startSensorEvent()
    fun stopSensorEvent()
    fun onTouchEvent(event: MotionEvent)
    fun sendDeviceInfo(isOnline: Boolean)
}
