/*
 * Keeps the app's endpoint URLs as shared mutable state in a singleton, starting from built-in
 * defaults until setUrlsWithConfiguration overwrites them in one pass from a
 * ServerUrlConfiguration. Callers read the fields directly, so what they see depends on whether
 * that call has run yet. The method also saves the incoming mrcUrl to a shared preference. It
 * picks the poker and ludo tracking URLs from a runtime JSON variable, falling back to a default.
 * It builds updateUrl from mrcUrl according to the build flavor.
 */
package com.bralanor.coregame.common.utility.native_

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import org.json.JSONObject

object UrlUtility {

    /**
     * webUrl is the only field that starts out null, and it stays null until
     * setUrlsWithConfiguration copies in the non-null configured value.
     */
    var webUrl: String? = null
    var practiceDaemonUrl = ""
    var cashDaemonUrl = ""
    var tournDaemonUrl = ""
    var practiceCSUrl = ""
    var cashCSUrl = ""
    var tournCSUrl = ""
    /**
     * csPort stays 0 until it is configured.
     */
    var csPort: Int = 0

    /**
     * updateUrl is never copied from the configuration; setUrlsWithConfiguration always builds it
     * from mrcUrl plus an update path.
     */
    var updateUrl = ""
    var configUrl = ""
    var mrcUrl = BASE_URL_PRODUCTION
    var gmsUrl = ""
    var reverieUrl = ""
    var reverieBaseUrl = ""

    var pokerBaseurl = POKER_BASE_URL_PRODUCTION
    var my11circleUrl = "https://www.fantasyportal.example/"
    var newAnalyticsUrl = "https://click.gameportal.example/trackdata"

    var tpgAnalyticsUrl = "https://click-tpg.fantasyportal.example/tracktpgdata"
    /**
     * The poker and ludo tracking URLs start out equal to tpgAnalyticsUrl and may be replaced from
     * the runtime app config.
     */
    var tpgAnalyticsPoker = "https://click-tpg.fantasyportal.example/tracktpgdata"
    var tpgAnalyticsLudo = "https://click-tpg.fantasyportal.example/tracktpgdata"
    var pokerDownloadUrl = ""
    var fusionurl = ""

    var secureurl = ""

    var botAnalyticsUrl = "https://trackida-ewaj2p.fickle.fantasyportal.example/trackbot"
    var lobbySocketUrl = "wss://tlist2.gameportal.example"
    var edsNotifierUrl = ""

    var logsUploadUrl = "s3://appbucket.stage-rap-issues"

    var reverieAttributionUrl = "https://nae.fantasyportal.example/hook/"
    var kycUrl = "rcspa/kyc?isBgTransparent=true&showVerificationMessage=false"
    var withdrawCashPageUrl = "/rcspa/withdraw"

    var profilePage = "/rcspa/account"

    // additional url(s) for points tournament
    var pointsTournamentTutorialUrl = ""

    /**
     * mecAnalyticsUrl is read fresh on every access, so it follows newAnalyticsUrl after the
     * configuration is applied.
     */
    val mecAnalyticsUrl: String
        get() = newAnalyticsUrl

    fun setUrlsWithConfiguration(serverConfig: ServerUrlConfiguration) {
        // The stored "origin" is always serverConfig.mrcUrl, even when a MEC flavor later replaces
        // mrcUrl with reverieUrl.
        PreferenceManager.getInstance(KrakenApplication.applicationContext).setString(
            KrakenApplication.applicationContext,
            "ANALYTICS_SHARED_PREF", "origin", serverConfig.mrcUrl)
        practiceDaemonUrl = serverConfig.practiceDaemonUrl
        cashDaemonUrl = serverConfig.cashDaemonUrl
        tournDaemonUrl = serverConfig.tournDaemonUrl
        practiceCSUrl = serverConfig.practiceCSUrl
        cashCSUrl = serverConfig.cashCSUrl
        tournCSUrl = serverConfig.tournCSUrl
        csPort = serverConfig.csPort
        mrcUrl = serverConfig.mrcUrl
        configUrl = serverConfig.configUrl
        gmsUrl = serverConfig.gmsUrl
        secureurl = serverConfig.secureurl
        pokerBaseurl = serverConfig.pokerBaseUrl
        botAnalyticsUrl = serverConfig.botServerUrl
        newAnalyticsUrl = serverConfig.newAnalyticsUrl
        fusionurl = serverConfig.fusionurl
        edsNotifierUrl = serverConfig.edsNotifierUrl
        lobbySocketUrl = serverConfig.lobbySocketUrl
        logsUploadUrl = serverConfig.logsUploadUrl
        webUrl = serverConfig.webUrl
        reverieBaseUrl = serverConfig.reverieBaseUrl
        reverieUrl = serverConfig.reverieUrl
        my11circleUrl = serverConfig.my11circleUrl
        tpgAnalyticsUrl = serverConfig.tpgAnalyticsUrl

        // A malformed fantasyAppConfig makes the JSONObject constructor throw. The poker URL is
        // parsed first, so both tracking URLs then keep their previous values.
        try {
            val appConfig = RunTimeVarsUtility.getStringRunTimeVar("fantasyAppConfig")

            // For example, {"apiUrls":{"taxonomyAPIPoker":"X"}} gives X, while {"apiUrls":{}} or a
            // blank variable gives serverConfig.tpgAnalyticsUrl.
            tpgAnalyticsPoker = run {
                if (appConfig.isNullOrBlank()) {
                    serverConfig.tpgAnalyticsUrl
                } else {
                    // If "apiUrls" or the key is missing, the fallback applies.
                    JSONObject(appConfig).optJSONObject("apiUrls")
                    ?.takeIf { it.has("taxonomyAPIPoker") }
                    ?.getString("taxonomyAPIPoker")
                    ?: serverConfig.tpgAnalyticsUrl
                }
            }

            tpgAnalyticsLudo = run {
                if (appConfig.isNullOrBlank()) {
                    serverConfig.tpgAnalyticsUrl
                } else {
                    JSONObject(appConfig).optJSONObject("apiUrls")
                    ?.takeIf { it.has("taxonomyAPILudo") }
                    ?.getString("taxonomyAPILudo")
                    ?: serverConfig.tpgAnalyticsUrl
                }
            }
        } catch (e: Exception) {
            // The exception is only printed, so the download and update URL steps below still run.
            e.printStackTrace()
        }

        if (serverConfig.pokerDownloadUrl != null) {
            pokerDownloadUrl = serverConfig.pokerDownloadUrl
        }

        if (FlavorManager.isAnyMECFlavor()) {
            mrcUrl = reverieUrl
            updateUrl = "$mrcUrl$UPDATE_PATH_MEC"
        } else {
            updateUrl = "$mrcUrl$UPDATE_PATH_RC"
        }
    }

    /**
     * The update and config paths have no leading slash because they are appended straight onto
     * mrcUrl.
     */
    const val BASE_URL_PRODUCTION = "https://m.gameportal.example/"
    const val UPDATE_PATH_MEC = "mobileapp/fantasyAndroidUpdate.json"
    const val UPDATE_PATH_RC = "mobileapp/update.json"
    const val CONFIG_URL_PATH = "mobileapp/config.json"
    @JvmField val CONFIG_ZK_PATH = "getNativeAbConfig"
    @JvmField val POKER_LOGOUT_PATH = "/api/robin/v1/logout"
    @JvmField val CONFIG_LOGOUT_PATH =  "j_spring_security_logout"
    @JvmField val UPDATE_GEOLOC_ENDPOINT = "signup/setGeoState"
    @JvmField val GEOLOC_URL_ENDPOINT = "player/account/getStateFromGeoLoc"
    @JvmField val ONLINE_PLAYERS = "player/getOnlineUsers"
    const val DEFAULT_ATTRIBUTION_URL = "https://nae.gameportal.example/hook/"
    const val POKER_BASE_URL_PRODUCTION = "https://www.cardportal.example/"
    @JvmField val HMS_GET_CONFIG_URL = "/api/hms/v1/getHelpConfig"
    @JvmField val GAME_DEMO_URL = "interactive_demo/index.html?"

    /**
     * Every property defaults to an empty string, or 0 for csPort. Any value left unset replaces
     * the object's default with "", for example clearing POKER_BASE_URL_PRODUCTION from
     * pokerBaseurl. The tpgAnalyticsUrl value feeds three fields, and the updateUrl value is not
     * read.
     */
    data class ServerUrlConfiguration (
        var practiceDaemonUrl: String = "",
        var cashDaemonUrl: String = "",
        var tournDaemonUrl: String = "",
        var practiceCSUrl: String = "",
        var cashCSUrl: String = "",
        var tournCSUrl: String = "",
        var csPort: Int = 0,
        var updateUrl: String = "",
        var configUrl: String = "",
        var mrcUrl: String = "",
        var gmsUrl: String = "",
        var secureurl: String = "",
        var newAnalyticsUrl: String = "",
        var fusionurl: String = "",
        var edsNotifierUrl: String = "",
        var lobbySocketUrl: String = "",
        var logsUploadUrl: String = "",
        var webUrl: String = "",
        var reverieUrl: String = "",
        var reverieBaseUrl: String = "",
        var my11circleUrl: String = "",
        var tpgAnalyticsUrl: String = "",
        var pokerDownloadUrl: String = "",
        var botServerUrl: String = "",
        var pokerBaseUrl: String = ""
    )
}
