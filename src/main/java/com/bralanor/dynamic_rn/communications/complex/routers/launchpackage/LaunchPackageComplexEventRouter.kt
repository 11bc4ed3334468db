/*
 * Handles the "LAUNCH_PACKAGE" event: it reads a JSON payload, then opens an installed app (with
 * an optional deeplink), redirects to a Play Store page, or reports failure, and returns the
 * outcome as a JSON string. route wraps that string from launchPackage in a new PGEvent passed to
 * commInterface.onRouterResponse. launchPackage records the switch click time first, then takes
 * exactly one branch. Most branches also report where the user went through sendNaeEvent. Every
 * outcome, exceptions included, is built by sendCallbackResponse into the same JSON shape.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.launchpackage

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.attributions.factory.AttributionProviderFactory
import com.bralanor.coregame.common.utility.json.JsonUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject

class LaunchPackageComplexEventRouter : ComplexEventRouter {
   companion object {
      val TAG: String = LaunchPackageComplexEventRouter::class.java.name
      val supportedEvents: List<String> = listOf("LAUNCH_PACKAGE")
      const val APP_OPEN = "app_open"
      const val PLAYSTORE = "playstore"
      const val DEEPLINK_DATA = "deeplinkData"
      const val EVENT_NAME = "eventName"
      const val LANDING_PAGE = "landing_page"
      const val error_intent_not_found = "launcher intent not found"
      const val error_empty_pkg = "empty package name"
   }

   override fun route(
      commInterface: ComplexLayerCommInterface,
      pgEvent: PGEvent
   ) {
      // Any other event name gets no router response at all.
      if (pgEvent.eventData.name == "LAUNCH_PACKAGE") {
         commInterface.onRouterResponse(
            PGEvent(
               pgEvent.callbackData ?: EventInfo("na", "na"),
               launchPackage(pgEvent.payloadInfo),
               pgEvent.eventData
            ), true
         )
      }
   }

   private fun launchPackage(payloadInfo: String): String {
      try {
         Logger.d(TAG, "launchPackage:: payloadInfo = $payloadInfo")
         // This runs before parsing, so the click time is updated even when the payload is not
         // valid JSON.
         PreferenceManager.getInstance().setSwitchClickTime(System.currentTimeMillis());
         // The constructor throws on malformed input, which is caught below. The opt* reads return
         // "" or false for missing keys instead of throwing.
         val jsonObject = JSONObject(payloadInfo)
         val pkgName = jsonObject.optString("package_name")
         val launchPsInstallPage = jsonObject.optBoolean("launch_ps_install_page")
         val dl = jsonObject.optString("deeplinkData")
         val eventName = jsonObject.optString("eventName")
         // A missing or whitespace-only package name skips every branch and ends in the
         // error_empty_pkg response.
         if (!pkgName.isBlank()) {
            val context = KrakenApplication.applicationContext
            val pm: PackageManager = context.packageManager
            // The result is null when the package has no launcher intent that this app can
            // resolve.
            val packageManager: Intent? = pm.getLaunchIntentForPackage(pkgName)

            if (packageManager != null) {
               // Open the installed app, forwarding the deeplink when one was given
               if (!dl.isBlank()) {
                  // Setting the deeplink replaces the launcher intent's action with ACTION_VIEW
                  // and sets the URI as its data.
                  packageManager.data = Uri.parse(dl)
                  packageManager.action = Intent.ACTION_VIEW
                  Logger.d(TAG, "dl = $dl and uri = ${Uri.parse(dl)}")
               }
               packageManager.putExtra("IS_REDIRECTED", true)
               // If startActivity throws, the catch below returns a failure and no event is sent.
               context.startActivity(packageManager)
               sendNaeEvent(eventName, APP_OPEN)
               return sendCallbackResponse(isSuccess = true, isAppLaunched = true)
            } else if (launchPsInstallPage) {
               val redirectSuccess = NativeUtil.redirectUserToPlayStore(pkgName)
               // The event is sent only on a successful redirect, and both result flags mirror
               // redirectSuccess.
               if (redirectSuccess)
                  sendNaeEvent(eventName, PLAYSTORE)
               return sendCallbackResponse(
                  isSuccess = redirectSuccess,
                  isPsPageLaunched = redirectSuccess
               )
            } else {
               // The landing-page event is sent even though the response reports a failure.
               sendNaeEvent(eventName, LANDING_PAGE)
               return sendCallbackResponse(isSuccess = false, errorMsg = error_intent_not_found)
            }
         }
         return sendCallbackResponse(isSuccess = false, errorMsg = error_empty_pkg)
      } catch (e: Exception) {
         e.printStackTrace()
         FirebaseCrashlytics.getInstance().recordException(e);
         // A null exception message becomes the string "null".
         return sendCallbackResponse(isSuccess = false, errorMsg = e.message.toString())
      }
   }

   /**
    * For example, the empty-package case yields
    * {"isSuccess":false,"result":{"isAppLaunched":false,"isPsPageLaunched":false},"errorMsg":"empty
    * package name"}.
    */
   private fun sendCallbackResponse(
      isSuccess: Boolean,
      isAppLaunched: Boolean = false,
      isPsPageLaunched: Boolean = false,
      errorMsg: String = ""
   ): String {
      val payload = JSONObject().apply {
         put("isSuccess", isSuccess)
         put("result", JSONObject().apply {
            put("isAppLaunched", isAppLaunched)
            put("isPsPageLaunched", isPsPageLaunched)
         })
         put("errorMsg", errorMsg)
      }.toString()
      return payload
   }

   /**
    * A new "nae" attribution controller is created on every call. eventName can be "" when the
    * payload lacked it, and migrated_to carries APP_OPEN, PLAYSTORE or LANDING_PAGE.
    */
   private fun sendNaeEvent(eventName: String, migratedTo: String) {
      Logger.d(TAG, "sendNaeEvent:: eventName = $eventName and migratedTo = $migratedTo");
      val attrController = AttributionProviderFactory.createInstance(
         KrakenApplication.applicationContext,
         "nae"
      )
      attrController.setPersistantParam(
         "connection_type",
         JsonUtility.getNetworkType(KrakenApplication.applicationContext)
      )
      val eventBundle = Bundle()
      eventBundle.putString("migrated_to", migratedTo)
      eventBundle.putLong("appSwitchClickTime", System.currentTimeMillis())
      attrController.sendEventWithBundle(eventName, eventBundle)
   }
}
