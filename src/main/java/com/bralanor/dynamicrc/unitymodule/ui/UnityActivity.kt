package com.bralanor.dynamicrc.unitymodule.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.upgrade.InAppUpdate
import com.bralanor.dynamicrc.unitymodule.MainAppCommunicator
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.unity.interfaces.BaseUnityGameController
import com.bralanor.dynamicrc.unitymodule.unity.utils.RcGameUtility
import com.unity3d.player.UnityPlayer

/**
 * Hosts the Unity player (the RC lobby) and hands its lifecycle to the game controller that the
 * bridge and the routers reach through KrakenUnityBridge.unityGameController.
 */
class UnityActivity : Activity() {

    private lateinit var unityPlayer: UnityPlayer

    /** The plain loader that Unity's startLoading shows over the player. */
    private lateinit var loader: ProgressBar

    /** Play's in-app update, once a journey is started; it gets the activity's results. */
    private var inAppUpdate: InAppUpdate? = null

    private val gameController = object : BaseUnityGameController() {
        override fun getActivityIntent(): Intent? = intent

        override fun showToastMessage(message: String) {
            runOnUiThread { Toast.makeText(this@UnityActivity, message, Toast.LENGTH_SHORT).show() }
        }

        override fun onUnityActivityStarted() {}

        override fun onUnityActivityStopped() {}

        override fun onUnityActivityPaused() {}

        override fun onUnityActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            inAppUpdate?.onActivityResult(requestCode, resultCode, data)
        }

        override fun startLoading() {
            runOnUiThread { loader.visibility = View.VISIBLE }
        }

        override fun stopLoading() {
            runOnUiThread { loader.visibility = View.GONE }
        }

        override fun invokeGooglePlayAppUpdateJourney(initiationPoint: String) {
            runOnUiThread { inAppUpdate = InAppUpdate(this@UnityActivity, window.decorView.rootView, false, initiationPoint) }
        }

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
        // The bridge builds its modules when first used, here; the webview module binds the current activity.
        KrakenApplication.setCurrentActivity(this)
        KrakenUnityBridge.setCurrentUnityGameController(gameController)
        MainAppCommunicator.initMainAppCommunicator()
        unityPlayer = UnityPlayer(this)
        setContentView(unityPlayer)
        loader = ProgressBar(this).apply { visibility = View.GONE }
        addContentView(loader, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        gameController.onUnityActivityCreated(savedInstanceState, intent)
        // The lobby is open: a switch into RC has landed, and the user's details go to attribution
        // and to the servers.
        RcGameUtility.setupSwitchData()
        RcGameUtility.setUserDetailsInNAE()
        RcGameUtility.sendInfoToServers()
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
        // What the pages over other screens left for the lobby (add cash, KYC, PAN, balance).
        RcGameUtility.checkSessionVars()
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
        // The bridge's controller is off the bus now: the next lobby session's resume rebuilds it.
        KrakenUnityBridge.isModulesReInitialized = false
        inAppUpdate?.onDestroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A switch hands on the extras of the screen it came from; keys left null are dropped.
        intent.extras?.let { RcGameUtility.removeNullEntries(it); intent.replaceExtras(it) }
        setIntent(intent)
        RcGameUtility.setupSwitchData()
        gameController.onUnityActivityNewIntent(intent)
        // Unity loads its lobby once; a lobby brought back with a new intent (a deep link) has the
        // lobby-loaded follow-ups run again.
        if (gameController.isLobbyLoadedByUnity) RcGameUtility.sendOnLobbyLoadedEvent()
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
