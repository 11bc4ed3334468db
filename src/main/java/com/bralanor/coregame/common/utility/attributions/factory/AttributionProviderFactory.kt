/*
 * Picks the attribution provider by name and hands the context to the chosen controller's
 * createInstance, returning that controller.
 */
package com.bralanor.coregame.common.utility.attributions.factory

import android.content.Context
import com.bralanor.coregame.common.utility.attributions.controller.AppsFlyerUtilityController
import com.bralanor.coregame.common.utility.attributions.controller.AttributionController
import com.bralanor.coregame.common.utility.attributions.controller.NAEUtilityController

/** "appsflyer" gives the AppsFlyer controller, anything else the NAE one. */
object AttributionProviderFactory {
    /**
     * The match is exact and case-sensitive, so "AppsFlyer" or "apps_flyer" falls through to the
     * NAE controller.
     */
    fun createInstance(context: Context, provider: String): AttributionController =
        if (provider == "appsflyer") AppsFlyerUtilityController.createInstance(context)
        else NAEUtilityController.createInstance(context)
}
