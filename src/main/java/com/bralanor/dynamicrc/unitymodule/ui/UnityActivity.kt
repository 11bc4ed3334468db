package com.bralanor.dynamicrc.unitymodule.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.Toast
import com.bralanor.coregame.KrakenApplication
import com.bralanor.dynamicrc.unitymodule.MainAppCommunicator
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.unity.interfaces.BaseUnityGameController
import com.unity3d.player.UnityPlayer

/**
 * Hosts the Unity player (the RC lobby) and hands its lifecycle to the game controller that the
 * bridge and the routers reach through KrakenUnityBridge.unityGameController.
 */
class UnityActivity : Activity() {

    private lateinit var unityPlayer: UnityPlayer

    private val gameController = object : BaseUnityGameController() {
        override fun getActivityIntent(): Intent? = intent

        override fun showToastMessage(message: String) {
            runOnUiThread { Toast.makeText(this@UnityActivity, message, Toast.LENGTH_SHORT).show() }
        }

        override fun onUnityActivityStarted() {}

        override fun onUnityActivityStopped() {}

        override fun onUnityActivityPaused() {}

        override fun onUnityActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

        // Unity is unloaded and the app starts over at its launcher (login or registration).
        override fun startUnloadingUnityForLogout() {
            runOnUiThread {
                packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
                finish()
            }
        }

        // The switch goes on once Unity is unloaded.
        override fun switchToReverie(gameType: String, switchRunnable: Runnable) {
            runOnUiThread {
                unityPlayer.quit()
                switchRunnable.run()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KrakenUnityBridge.setCurrentUnityGameController(gameController)
        MainAppCommunicator.initMainAppCommunicator()
        unityPlayer = UnityPlayer(this)
        setContentView(unityPlayer)
        gameController.onUnityActivityCreated(savedInstanceState, intent)
    }

    override fun onStart() {
        super.onStart()
        gameController.onUnityActivityStarted()
    }

    override fun onResume() {
        super.onResume()
        KrakenApplication.setCurrentActivity(this)
        unityPlayer.resume()
        gameController.onUnityActivityResumed()
    }

    override fun onPause() {
        super.onPause()
        unityPlayer.pause()
        gameController.onUnityActivityPaused()
    }

    override fun onStop() {
        super.onStop()
        gameController.onUnityActivityStopped()
    }

    override fun onDestroy() {
        unityPlayer.quit()
        gameController.onUnityActivityDestroyed()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        gameController.onUnityActivityNewIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        gameController.onUnityActivityResult(requestCode, resultCode, data)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        unityPlayer.windowFocusChanged(hasFocus)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        unityPlayer.configurationChanged(newConfig)
    }
}
