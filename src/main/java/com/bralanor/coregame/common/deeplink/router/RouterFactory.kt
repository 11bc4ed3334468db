/*
 * Maps a deep-link route type to a newly built router that handles that link. createRouter is the
 * only entry point. It holds no state and builds a new router instance on every call instead of
 * reusing one. When no router matches it returns null, so callers must check the result before
 * routing.
 */
package com.bralanor.coregame.common.deeplink.router

import com.bralanor.coregame.common.deeplink.repository.DeepLinkRouteType
import com.bralanor.coregame.common.deeplink.router.rn.MECRouter
import com.bralanor.coregame.common.deeplink.router.rn.PokerRouter
import com.bralanor.coregame.common.deeplink.router.unity.ApkPsMigrationRouter
import com.bralanor.coregame.common.deeplink.router.unity.ConfirmEmailRouter
import com.bralanor.coregame.common.deeplink.router.unity.LobbyRouter
import com.bralanor.coregame.common.deeplink.router.unity.NewGeoDemoRouter
import com.bralanor.coregame.common.deeplink.router.unity.NewGeoTutorialRouter
import com.bralanor.coregame.common.deeplink.router.unity.ResetPasswordRouter
import com.bralanor.coregame.common.deeplink.router.unity.RoyalEntryRouter
import com.bralanor.coregame.common.deeplink.router.unity.UpgradeRouter
import com.bralanor.coregame.common.deeplink.router.unity.WebViewFullScreenRouter
import com.bralanor.coregame.common.deeplink.router.unity.WebViewOverlayRouter
import com.bralanor.coregame.common.deeplink.router.unity.addcash.AddCashRouter
import com.bralanor.coregame.common.utility.log.Logger

class RouterFactory {

    /**
     * Each listed enum constant maps to exactly one router class, and a null type or any constant
     * not listed here falls through to the else branch. Adding a route type means adding a branch
     * here; otherwise this method returns null for links of that type.
     */
    fun createRouter(type: DeepLinkRouteType?): Router? = when (type) {
        DeepLinkRouteType.MYC -> {
            MECRouter()
        }
        DeepLinkRouteType.POKER -> {
            PokerRouter()
        }
        DeepLinkRouteType.RESET_PASSWORD -> {
            ResetPasswordRouter()
        }
        DeepLinkRouteType.ADD_CASH -> {
            AddCashRouter()
        }
        DeepLinkRouteType.ROYAL_ENTRY -> {
            RoyalEntryRouter()
        }
        DeepLinkRouteType.NEW_GEO_DEMO -> {
            NewGeoDemoRouter()
        }
        DeepLinkRouteType.NEW_GEO_TUTORIAL -> {
            NewGeoTutorialRouter()
        }
        DeepLinkRouteType.WEB_VIEW_OVERLAY -> {
            WebViewOverlayRouter()
        }
        DeepLinkRouteType.WEB_VIEW_FULL_SCREEN -> {
            WebViewFullScreenRouter()
        }
        DeepLinkRouteType.LOBBY -> {
            LobbyRouter()
        }
        DeepLinkRouteType.UPGRADE -> {
            UpgradeRouter()
        }
        DeepLinkRouteType.CONFIRM_EMAIL -> {
            ConfirmEmailRouter()
        }
        DeepLinkRouteType.APK_PS_MIGRATION -> {
            ApkPsMigrationRouter()
        }
        else -> {
            // Null input also lands here, because the when subject is nullable. Nothing is thrown
            // and the caller only gets null after this debug log.
            Logger.d(TAG, "Router Not Found")
            null
        }
    }

    companion object {
        /**
         * Log tag used only by the fallback branch of createRouter.
         */
        const val TAG = "RouterFactory"
    }
}
