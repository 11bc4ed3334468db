package poker.bridge

import android.content.Intent
import android.util.Log
import api.ApiInterface
import com.g24x7.pokerlibrary.activity.PokerLauncherActivity
import java.util.Date
import poker.launch.PokerHost
import lo.i_2
import lo.q_2
import lo.r_2
import model.AuthData
import model.BiEvent
import zx.a0_2

/**
 * Process-wide state shared by the auth and join-table callbacks.
 */
object PokerSession {
    var commInterface: PokerHost? = null

    lateinit var apiService : a0_2

    var config : ApiInterface? = null

    /**
     * Reading this before a successful AuthCallback throws UninitializedPropertyAccessException.
     */
    lateinit var userAuthData: AuthData

    var accessToken: String = ""
    var refreshToken: String = ""

    var sessionId: String = ""
    var tableCode: String = ""
    var deviceId: String = ""
    var appName: String = ""

    var authInProgress: Boolean = false

    var signal = 0

    fun sendBiEvent(biEvent: BiEvent) {
        val json = i_2().j(biEvent)

        val eventPayloadBuilder = r_2.b(json) as q_2

        // Date().time is epoch milliseconds.
        eventPayloadBuilder.k("timestamp", Date().time.toString())
        eventPayloadBuilder.k("appVersion", "0.0.2")

        Log.d("BI_EVENT", eventPayloadBuilder.toString())
        forwardBiEvent(eventPayloadBuilder.toString())
    }

    fun launchPoker() {
        // Taking a local copy keeps the null check valid for the whole method. Without a host
        // nothing launches.
        val pokerHost = commInterface
        pokerHost ?: return

        val intent = Intent(pokerHost.context, PokerLauncherActivity::class.java)
        intent.putExtra("PAYLOAD", userAuthData)

        intent.putExtra("PACKAGE_NAME", pokerHost.packageName)

        pokerHost.context.startActivity(intent)
    }

    fun forwardBiEvent(eventPayload: String) {
        // Without a host the event is dropped silently, after sendBiEvent has already logged it.
        val commInterfaceTemp = commInterface
        commInterfaceTemp ?: return

        val eventPayloadBuilder = r_2.b(eventPayload) as q_2

        // The POKER_ prefix is added each time a payload passes through here.
        if (eventPayloadBuilder.a.containsKey("initiationPoint")) {
            eventPayloadBuilder.k(
                "initiationPoint",
                "POKER_" + eventPayloadBuilder.a["initiationPoint"].f()
            )
        }
        commInterfaceTemp.onBIEventReceived(eventPayloadBuilder.toString(), 2004003)
    }
}
