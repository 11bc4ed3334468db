/*
 * A process-wide singleton that holds the state the callbacks share: the host interface, Retrofit
 * objects, auth data, tokens and the signal flag. sendBiEvent serialises an event with Gson and
 * stamps it with a timestamp and an app version. It then passes the JSON to forwardBiEvent, which
 * prefixes initiationPoint and hands the payload to the host. launchPoker starts
 * PokerLauncherActivity with the stored auth data. Both launchPoker and forwardBiEvent do nothing
 * while commInterface is null.
 */
package poker.bridge

import android.content.Intent
import android.util.Log
import pokerapi.ApiInterface
import com.g24x7.pokerlibrary.activity.PokerLauncherActivity
import java.util.Date
import poker.launch.PokerHost
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import pokermodel.AuthData
import pokermodel.BiEvent
import retrofit2.Retrofit

object PokerSession {
    var commInterface: PokerHost? = null

    lateinit var retrofit : Retrofit

    lateinit var apiInterface : ApiInterface

    lateinit var userAuthData: AuthData

    var accessToken: String = ""
    var refreshToken: String = ""

    var sessionId: String = ""
    var tableCode: String = ""
    var deviceId: String = ""
    var appName: String = ""
    var versionName: String = ""

    var authInProgress: Boolean = false

    /**
     * The auth failure paths and SignalReset set this back to 0.
     */
    var signal = 0

    fun sendBiEvent(biEvent: BiEvent) {
        val json = Gson().toJson(biEvent)

        // The cast assumes that a BiEvent serialises to a JSON object rather than to a primitive
        // or an array.
        val eventPayloadBuilder = JsonParser.parseString(json) as JsonObject

        // The timestamp is epoch milliseconds, written as a string.
        eventPayloadBuilder.addProperty("timestamp", Date().time.toString())
        eventPayloadBuilder.addProperty("appVersion", "0.0.2")

        Log.d("BI_EVENT", eventPayloadBuilder.toString())
        forwardBiEvent(eventPayloadBuilder.toString())
    }

    fun launchPoker() {
        val pokerHost = commInterface
        // The local copy keeps the null check valid even though commInterface is a mutable var.
        pokerHost ?: return

        val intent = Intent(pokerHost.context, PokerLauncherActivity::class.java)
        intent.putExtra("PAYLOAD", userAuthData)

        intent.putExtra("PACKAGE_NAME", pokerHost.packageName)

        pokerHost.context.startActivity(intent)
    }

    fun forwardBiEvent(eventPayload: String) {
        val commInterfaceTemp = commInterface
        commInterfaceTemp ?: return

        val eventPayloadBuilder = JsonParser.parseString(eventPayload) as JsonObject

        if (eventPayloadBuilder.has("initiationPoint")) {
            eventPayloadBuilder.addProperty(
                "initiationPoint",
                "POKER_" + eventPayloadBuilder["initiationPoint"].asString
            )
        }
        commInterfaceTemp.onBIEventReceived(eventPayloadBuilder.toString(), 2004003)
    }
}
