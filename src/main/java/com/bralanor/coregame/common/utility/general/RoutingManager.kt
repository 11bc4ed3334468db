/*
 * Decides whether a pending deeplink held in DeepLinkRepository may be routed from the current
 * screen, dispatches it to a router built for its type, and then clears the stored data.
 * isDeepLinkRoutingNeeded gates on the discard flag, on data availability and on the screen type.
 * Clearing also depends on the screen: MYC data is cleared only from a React Native activity and
 * every other type only from a Unity activity. On any other screen the data stays stored.
 */
package com.bralanor.coregame.common.utility.general

import android.app.Activity
import android.content.Context
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRouteType
import com.bralanor.coregame.common.deeplink.router.RouterFactory
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import java.lang.ref.WeakReference

object RoutingManager {

    const val TAG = "RoutingManager"

    /**
     * Maps each route type to the screens allowed to handle it: RESET_PASSWORD needs the RC login
     * activity, POKER passes on any activity, and unlisted types return false.
     */
    private fun isValidDeepLinkTypeForCurrentScreen(activity: Activity,
                                                    deepLinkRouteType: DeepLinkRouteType) : Boolean {

        return when(deepLinkRouteType) {
            DeepLinkRouteType.RESET_PASSWORD -> DynamicFeatureCommunicator.checkIfRCLoginActivity(activity)

            DeepLinkRouteType.ADD_CASH,
            DeepLinkRouteType.APK_PS_MIGRATION,
            DeepLinkRouteType.WEB_VIEW_FULL_SCREEN,
            DeepLinkRouteType.WEB_VIEW_OVERLAY,
            DeepLinkRouteType.NEW_GEO_TUTORIAL,
            DeepLinkRouteType.NEW_GEO_DEMO,
            DeepLinkRouteType.LOBBY,
            DeepLinkRouteType.MYC,
            DeepLinkRouteType.UPGRADE,
            DeepLinkRouteType.ROYAL_ENTRY -> {
                // These types are routed only from a Unity or React Native screen
                  (DynamicFeatureCommunicator.checkIfActivityUnity(activity) || DynamicFeatureCommunicator.checkIfRNActivity(activity))
            }

            DeepLinkRouteType.POKER -> return true

            else -> false
        }
    }

    fun clearDeepLinkData() {
        // Inside apply, the unqualified clearDeepLinkData call resolves to the repository's own
        // method, not this one, so it does not recurse.
        DeepLinkRepository.apply {
            // This reset happens before the activity check, so it applies even when there is no
            // current activity or nothing gets cleared.
            isLocationPermissionRequired = false
            val deepLinkRouteType = getType()
            KrakenApplication.getCurrentActivity()?.let { activity ->
                // MYC deeplink data is cleared only from a React Native screen,
                // any other type only from a Unity screen.
                val shouldClearData = when {
                    DynamicFeatureCommunicator.checkIfRNActivity(activity) && deepLinkRouteType == DeepLinkRouteType.MYC -> {
                        true
                    }

                    deepLinkRouteType != DeepLinkRouteType.MYC && DynamicFeatureCommunicator.checkIfActivityUnity(activity) -> {
                        true
                    }

                    else -> false
                }
                if (shouldClearData) {
                    clearDeepLinkData()
                }
            }
        }
    }

    fun isDeepLinkRoutingNeeded(activity: Activity): Boolean {
        Logger.d(TAG, "isDeepLinkRoutingNeeded")

        //Routing is needed only if the deeplink is not to be discarded and deeplink data is available
        val isValidDeepLinkForRouting = !NativeUtil.isDeepLinkToBeDiscarded() && DeepLinkRepository.isDeepLinkDataAvailable()

        return DeepLinkRepository.let {
            if (isValidDeepLinkForRouting) {
                val deepLinkRouteType = it.getType()
                // A null route type yields false. For example, available POKER data yields true on
                // any screen, while LOBBY yields true only on a Unity or React Native activity.
                return deepLinkRouteType?.let { isValidDeepLinkTypeForCurrentScreen(activity, it) } ?: false
            } else {
                return false
            }
        }
    }

    fun isLocationPermissionRequired(): Boolean {
        return DeepLinkRepository.isLocationPermissionRequired
    }

    fun route(context: Context) {
        Logger.e(TAG, "route :: Routing Deeplink...")

        val deepLinkRouteType = DeepLinkRepository.getType()
        Logger.d(TAG, "$deepLinkRouteType")
        // If createRouter returns null, nothing is routed, but the clearing rules below still run.
        val router = RouterFactory().createRouter(deepLinkRouteType)
        val weakContext = WeakReference(context)
        router?.setDLSource(DeepLinkRepository.dlSource)
        // The context is passed through a WeakReference, so holding it does not keep the screen
        // from being garbage collected.
        router?.route(DeepLinkRepository.getInferredUri(), weakContext)

        // MYC deeplink data is cleared only from a React Native screen,
        // any other type only from a Unity screen.
        val shouldClearData = when {
            // The cast requires route to be given an Activity. Any other Context throws
            // ClassCastException here, after routing has already happened.
            DynamicFeatureCommunicator.checkIfRNActivity(context as Activity) && deepLinkRouteType == DeepLinkRouteType.MYC -> {
                true
            }

            deepLinkRouteType != DeepLinkRouteType.MYC && DynamicFeatureCommunicator.checkIfActivityUnity(context) -> {
                true
            }

            else -> false
        }
        if (shouldClearData) {
            DeepLinkRepository.clearDeepLinkData()
        }
    }
}
