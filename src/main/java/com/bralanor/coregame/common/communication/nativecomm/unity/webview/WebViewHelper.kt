/*
 * Provides helpers for a web view. One builds a configuration model from the PreferenceManager
 * singleton, KrakenApplication runtime variables and the display size. Others build JavaScript
 * that removes page elements, decode HTML text, sort URLs into types and inspect the activity
 * stack. The last sends a purchase analytics event. retrieveConfigurationData has a side effect:
 * after reading the ticket and reward values, it clears ticketId, ticketAmount, item_id and
 * promo_code from the login preferences.
 */
package com.bralanor.coregame.common.communication.nativecomm.unity.webview

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.text.Html
import android.view.WindowManager
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.webview.AddCashUserParams
import com.bralanor.coregame.common.model.webview.CapabilitiesModel
import com.bralanor.coregame.common.model.webview.ConfigDataModel
import com.bralanor.coregame.common.model.webview.LocationDataModel
import com.bralanor.coregame.common.model.webview.PurchaseInfoModel
import com.bralanor.coregame.common.model.webview.RewardStoreModel
import com.bralanor.coregame.common.model.webview.RoyalEntryDataModel
import com.bralanor.coregame.common.model.webview.URLType
import com.bralanor.coregame.common.model.webview.addcash.AddCashZkData
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.json.JsonUtility
import com.bralanor.coregame.common.utility.json.MrcHandling
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

object WebViewHelper {
    private final val TAG:String = "WebViewHelper"

    /**
     * The ticket and reward parts depend on values that this method removes at its end, so later
     * calls should not rely on those values still being stored.
     */
    fun retrieveConfigurationData(): ConfigDataModel {
        val configDataModel = ConfigDataModel()
        val editor = PreferenceManager.getInstance().unitySharedPref
        val zKData = Gson().fromJson(KrakenApplication.getRuntimeVars().get("addcashZkData").toString(), AddCashZkData::class.java)

        // A missing geolocation key becomes an empty string rather than failing.
        configDataModel.geo = LocationDataModel(editor.getString("geolocation_city", "").toString(), editor.getString("geolocation_state", "").toString(), editor.getString("latitude", "").toString(), editor.getString("longitude", "").toString())
        configDataModel.diagonalscreensize = NativeUtil.getDeviceSize().toString()
        configDataModel.ssid = KrakenApplication.getRuntimeVars().get("ssid").toString()
        configDataModel.useragent = NativeUtil.getCustomUserAgent()
        configDataModel.zkData = zKData
        configDataModel.userParams = AddCashUserParams(PreferenceManager.getInstance().userId, KrakenApplication.getRuntimeVars().get("mobile").toString())
        configDataModel.source = PreferenceManager.getInstance().source
        configDataModel.gatewayCapabilities = arrayListOf("Razorpay", "Gocashfree", "Juspay")
        configDataModel.testPath = NativeUtil.getAddCashABPath()
        val wm = KrakenApplication.getApplicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager;
        val size = Point()
        // getSize writes the display size in pixels into size, with x as the width and y as the
        // height.
        wm.defaultDisplay.getSize(size)
        configDataModel.deviceHeight = size.y
        configDataModel.deviceWidth = size.x
        configDataModel.capabilities = CapabilitiesModel()
        val ticketId = PreferenceManager.getInstance().getTicketId()
        // royalEntry is set only for a non-null, non-empty ticket id. Otherwise the field keeps
        // whatever ConfigDataModel sets by default.
        if (ticketId != null && ticketId.isNotEmpty()) {
            val tournamentLobbyId =PreferenceManager.getInstance().getIsInstallment()
            val tournamentEntryFee = PreferenceManager.getInstance().getTicketAmount()
            val tournamentPrizeMoney = PreferenceManager.getInstance().getPayableAmount()
            val isNetworkDJTournament = PreferenceManager.getInstance().getIsOffline()
            configDataModel.royalEntry = RoyalEntryDataModel(ticketId, tournamentEntryFee, tournamentLobbyId, isNetworkDJTournament, tournamentPrizeMoney)
        }

        val itemId = PreferenceManager.getInstance().addCashItemId
        val promoCode = PreferenceManager.getInstance().addCashPromoCode
        // reward likewise needs a non-empty item id. The promo code is not checked before it is
        // converted with toString.
        if (itemId != null && itemId.isNotEmpty()) {
            configDataModel.reward = RewardStoreModel(itemId, promoCode.toString())
        }

        // The removals run after both reads above, so the values are captured before they are
        // cleared.
        PreferenceManager.getInstance().removeParamFromLoginPref("ticketId")
        PreferenceManager.getInstance().removeParamFromLoginPref("ticketAmount")
        PreferenceManager.getInstance().removeParamFromLoginPref("item_id")
        PreferenceManager.getInstance().removeParamFromLoginPref("promo_code")
        return configDataModel
    }

    /**
     * Builds one script that removes each listed id, then the first element of each listed class,
     * from its parent. Each removal sits in its own try/catch, so a missing element is logged to
     * the console without stopping the rest. Names are inserted between single quotes as given.
     * Empty lists give an empty string. Example: ids [a] and classes [b] give two try blocks, one
     * for getElementById('a') and one for getElementsByClassName('b')[0].
     */
    public fun createJScript(mrcHandling: MrcHandling):String {
        var jsCode = ""

        for (id in mrcHandling.ids) {
            jsCode += "try{var elem = document.getElementById('$id');elem.parentElement.removeChild(elem);}catch(e){console.log(e);} ";
        }

        for ( className in mrcHandling.classes) {
            jsCode += "try{var elem = document.getElementsByClassName('$className')[0];elem.parentElement.removeChild(elem);}" +
                    "catch(e){console.log(e);}";
        }
        return jsCode;
    }

    private fun getIgnoredURLPatternList(): Array<String> {
        return arrayOf("player/lobby.html")
    }

    /**
     * Html.fromHtml decodes entities and drops markup, in legacy mode on N and later. The result
     * then has any remaining literal &#lt; and &#gt; replaced with < and >.
     */
    fun getHtmlDecodedString(encodedMsg: String): String {
        var result: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(encodedMsg, Html.FROM_HTML_MODE_LEGACY).toString()
            result = result.replace("&#lt;", "<")
            result = result.replace("&#gt;", ">")
        } else {
            result = Html.fromHtml(encodedMsg).toString()
            result = result.replace("&#lt;", "<")
            result = result.replace("&#gt;", ">")
        }
        return result
    }

    private fun getRCURLPatternList(): Array<String> {
        return arrayOf("rummycircle.com")
    }


    private fun getBackgroundURLPatternList(): Array<String> {
        return arrayOf("earnings.html", "baf.html?redirect=false")
    }

    fun getUrlType(url:String):URLType {
        if (url.length == 0) {
            return URLType.INVALID
        }

        for(s in getIgnoredURLPatternList()){
            if(s.length > 0){
                if(url.indexOf(s) > 0){
                    return URLType.IGNORE
                }
            }
        }

        for(s in getBackgroundURLPatternList()){
            if(s.length > 0){
                if(url.indexOf(s) > 0){
                    return URLType.BACKGROUND
                }
            }
        }


        for(s in getRCURLPatternList()){
            if(s.length > 0){
                if(url.indexOf(s) > 0){
                    return URLType.RC
                }
            }
        }



        return URLType.NORMAL
    }

    fun isTutorialLaunchedFromOnBoarding(): Boolean {
        var shouldClearActitityStack = false
        // The result is true when any activity on the stack has a simple class name containing
        // Login, TwoFactor, Place or Splash. Once set, the flag cannot go back to false.
        for(activity in KrakenApplication.getActivityStack()) {
            val name = activity::class.java.simpleName

            if(name.contains("Login") || name.contains("TwoFactor") || name.contains("Place")
                || name.contains("Splash")) {
                shouldClearActitityStack = true;
            }
        }
        return shouldClearActitityStack
    }

    fun launchSplashScreen() {
    }

    /**
     * Sends one clickStreamData event. The flow path and window id depend on the instalment flag,
     * and isSuccess switches the action type and window id to their success values.
     */
    public fun sendPurchaseResulAnalyticsEvent(isSuccess: Boolean, purchaseInfoModel: PurchaseInfoModel,
              responseData: String):Unit {

        val flowPath = if(purchaseInfoModel.mIsInstalment) "lobby/royalEntry/addCashWindow/installmentPurchase"
           else "lobby/royalEntry/addCashWindow/fullPurchase"

        var actionType = "action_failed"
        var windowID = if(purchaseInfoModel.mIsInstalment) "lobby/royalEntry/installmentFailureWindow"
            else "lobby/royalEntry/fullPurchaseFailureWindow"

        val insNo:Int?
        var errorMesssage:String? = null
        var errorCode:Int? = null
        if(isSuccess) {
            actionType = "action_succeeded"
            windowID = if(purchaseInfoModel.mIsInstalment) "lobby/royalEntry/installmentSuccessWindow"
            else "lobby/royalEntry/fullPurchaseSuccessWindow"
        }
        // Error message and code are read from responseData whether or not the purchase succeeded.
        // Invalid JSON leaves both of them null.
        try {
            val response = JSONObject(responseData)
            errorMesssage = if(response.has("errorMessage")) response.getString("errorMessage") else null
            errorCode = if(response.has("errorCode")) response.getInt("errorCode") else null

        } catch (e: JSONException) {
            e.printStackTrace()
            errorCode = null
        }

        // A missing or empty errorMessage falls back to the fixed text. This value is passed for
        // successes as well as failures.
        var failureCause = if(!errorMesssage.isNullOrEmpty()) errorMesssage else "Purchase failed via add cash flow"
        // The instalment number is sent only for instalment purchases, and is null otherwise.
        insNo = if(purchaseInfoModel.mIsInstalment) purchaseInfoModel.mInstalmentNumber else null

        val metaData:String = AnalyticsUtil.getRoyalEntryAnalyticsMetadata(purchaseInfoModel.mTicketId.toString(),
            purchaseInfoModel.mIsInstalment, purchaseInfoModel.mAmount.toString(),
            insNo,
            null, errorCode, failureCause)

        // The timestamp is the current epoch time in milliseconds, passed as a string.
        val payload = AnalyticsUtil.createAnalyticsPayload(JsonUtility.getStringifyJsonModified(actionType,
            flowPath, metaData, null, System.currentTimeMillis().toString(), windowID))

        AnalyticsUtil.sendAnalyticsEvent("clickStreamData",
            payload)
    }

}
