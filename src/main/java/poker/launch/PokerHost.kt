package poker.launch

import android.content.Context
import android.content.Intent
import pokermodel.WebviewData

/** What the poker flow needs from the app that hosts it. */
interface PokerHost {
    val packageName: String
    val context: Context
    val geoLocState: String

    fun onAuthError(errorCode: Int)
    fun onBIEventReceived(json: String, channelId: Int)
    fun onPokerAppClosed()
    fun onPokerCrashEvent(intent: Intent, channelId: Int)
    fun onWebViewRequest(webviewData: WebviewData)
}
