/*
 * Collects app analytics and hands each event to the FirebaseAnalytics instance obtained from the
 * application context, so no Activity is needed. Section/action calls pass through two
 * logCustomEvent overloads: the first joins the two strings into an event name, the second logs it
 * and forwards name and bundle. Deposit events are also sent to AppsFlyerUtilityController when
 * the flavor and runtime variable allow it. The object keeps no state, and every method fetches
 * the analytics instance afresh.
 */
package com.bralanor.coregame.common.utility.analytics.firebase

import android.app.Activity
import android.os.Bundle
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.attributions.controller.AppsFlyerUtilityController
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.google.firebase.analytics.FirebaseAnalytics
import xi.d2_2

object FirebaseAnalyticsUtility {
    const val TAG = "FirebaseAnalytics"

    /**
     * Logs an event for the given section and action to Analytics.
     */
    fun logAnalytics(
        section: String,
        action: String
    ) {
        // Section and action go both into the event name and into the bundle, e.g. section "Lobby"
        // and action "Open" give event "Lobby_Open" with Section=Lobby and Action=Open.
        val parameters = Bundle()
        parameters.putString("Section", section)
        parameters.putString("Action", action)
        logCustomEvent(section, action, parameters)
    }

    fun logCustomEvent(section: String, action: String, parameters: Bundle?) {
        // Empty parts are kept, so an empty section yields "_Open".
        val customEventName = "${section}_${action}"
        logCustomEvent(customEventName, parameters)
    }

    fun logCustomEvent(customEventName: String, parameters: Bundle?) {
        Logger.d(
            TAG,
            "logCustomEvent---> customEventName:: $customEventName ---- parameters:: $parameters"
        )
        // A null parameters bundle is passed through unchanged.
        FirebaseAnalytics.getInstance(KrakenApplication.getApplicationContext())
            .a(parameters, customEventName)
    }

    /**
     * Logs an app event when an user recharges their wallet.
     */
    fun logEventAddCash(isFirstDeposit: Boolean, currency: String, amount: Double, intendedCowAmount : Double?, actualCowAmount : Double?, wtdAmount : Double?) {
        val eventName =  if (isFirstDeposit) "first_deposit" else "repeat_deposit"

        Logger.d(TAG, "isFirstDeposit $isFirstDeposit, currency $currency, value $amount, intendedCowAmount $intendedCowAmount, actualCowAmount $actualCowAmount, wtdAmount $wtdAmount")

        val parameters = Bundle().apply {
            putString("currency", currency)
            putDouble("value", amount)
            // Null amounts are left out of the bundle instead of being stored as empty entries.
            intendedCowAmount?.let { putDouble("intendedCowAmount", it) }
            actualCowAmount?.let { putDouble("actualCowAmount", it) }
            wtdAmount?.let { putDouble("wtdAmount", it) }
        }

        val isAnyMECFlavor = FlavorManager.isAnyMECFlavor()
        // Non-MEC flavors always send the AppsFlyer event; MEC flavors send it only while the
        // runtime variable "disableAppsflyerAddCashEvents" reads false, which is also its default.
        if (isAnyMECFlavor.not() || isAnyMECFlavor && RunTimeVarsUtility.getBooleanRunTimeVar(
                "disableAppsflyerAddCashEvents",
                false
            ).not()
        ) {
            val appsFlyerParameters: MutableMap<String, Any?> = hashMapOf()
            appsFlyerParameters["af_revenue"] = amount
            appsFlyerParameters["af_currency"] = currency
            // The "ftd"/"rd" value follows the same first-deposit flag that picks the event names.
            appsFlyerParameters["deposit_type"] = if (isFirstDeposit) "ftd" else "rd"
            intendedCowAmount?.let { appsFlyerParameters["intendedCowAmount"] = it }
            actualCowAmount?.let { appsFlyerParameters["actualCowAmount"] = it }
            wtdAmount?.let { appsFlyerParameters["wtdAmount"] = it }

            // The cast to HashMap<String, Any> holds because the map comes from hashMapOf and the
            // optional amounts are added only when non-null.
            AppsFlyerUtilityController.sendEvent(
                if (isFirstDeposit) "af_purchase" else "repeat_purchase",
                appsFlyerParameters as HashMap<String, Any>
            )
        }

        // The Firebase deposit event is logged whether or not the AppsFlyer branch ran.
        logCustomEvent(eventName, parameters)
    }

    /**
     * Logs an app event when an user login to their account.
     */
    fun logEventLogin(userName: String?) {
        val eventName = "login"
        Bundle().apply {
            // The given userName is stored under the "method" key.
            putString("method", userName)
        }.also {
            FirebaseAnalytics.getInstance(KrakenApplication.getApplicationContext()).a(it, eventName)
        }
    }

    /**
     * Logs an app event when an user select to his products list items.
     */
    fun logEventSelectContent(item_id: String?, item_name: String?, content_type: String?, parameters: Bundle) {
        val eventName = "select_content"
        // The caller's bundle is changed in place, so the three item keys overwrite any same-named
        // entries and stay visible to the caller afterwards.
        parameters.apply {
            putString("item_id", item_id)
            putString("item_name", item_name)
            putString("content_type", content_type)
        }.also {
            FirebaseAnalytics.getInstance(KrakenApplication.getApplicationContext()).a(it, eventName)
        }
    }

    /**
     * Logs an app event when an user sign-up for their account.
     * Parameters:
     * method - Sign up method
     */
    fun logEventSignUp(userName: String?) {
        val eventName = "sign_up"
        Bundle().apply {
            putString("method", userName)
        }.also {
            FirebaseAnalytics.getInstance(KrakenApplication.getApplicationContext()).a(it, eventName)
        }
    }

    /**
     * Logs an app event when an user view an item.
     */
    fun logEventViewItem(item_id: String?, item_name: String?, item_category: String?, parameters: Bundle) {
        //Parameters: item_id - Item ID; item_name - Item name; item_category - Item Category
        val eventName = "view_item"
        // As in logEventSelectContent, the passed bundle is mutated rather than copied.
        parameters.apply {
            putString("item_id", item_id)
            putString("item_name", item_name)
            putString("item_category", item_category)
        }.also {
            FirebaseAnalytics.getInstance(KrakenApplication.getApplicationContext()).a(it, eventName)
        }
    }

    fun setCurrentScreen(activity: Activity?, screenName: String?, className: String?) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(KrakenApplication.getApplicationContext())
        // A null activity skips only the screen call; the "view_item" event below is still logged.
        if (activity != null) {
            firebaseAnalytics.setCurrentScreen(activity, screenName, className)
        }
        val parameters = Bundle()
        parameters.putString("item_category", "Screen")
        parameters.putString("item_name", screenName)
        firebaseAnalytics.a(parameters, "view_item")
    }

    fun setUserProperty(propertyName: String?, value: String?) {
        // A null property name skips the call entirely, while a null value is passed on as is.
        propertyName?.let {
            // Hands the user property to the analytics SDK's internal measurement instance
            val measurement = FirebaseAnalytics.getInstance(KrakenApplication.getApplicationContext()).a
            measurement.b(d2_2(measurement, null, it, value, false))
        }
    }
}
