/*
 * Holds one process-wide deep-link state. It turns incoming URIs into an inferred target URI and a
 * route type, and records analytics for each outcome. URIs are pushed through a BehaviorSubject by
 * emitNewUri. They are classified only after inferDeepLinkBasedOnConfiguration has subscribed.
 * Full routing also needs setConfiguration to have supplied a configuration before the URI
 * arrives. Callers then read the result through getInferredUri, getType and
 * isDeepLinkDataAvailable. clearDeepLinkData resets one link's result, while clearInstance tears
 * down the subject and its subscriptions for good.
 */
package com.bralanor.coregame.common.deeplink.repository

import android.net.Uri
import android.text.TextUtils
import io.reactivex.rxjava3.subjects.BehaviorSubject
import com.bralanor.coregame.common.deeplink.util.DeepLinkConstants
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer

object DeepLinkRepository {
    private const val LOG_TAG: String = "DeepLinkRepository"
    /**
     * Nullable so clearInstance can drop it. Nothing here creates a new one, so after teardown
     * every emit and subscribe attempt is skipped. Being a BehaviorSubject, it hands the latest
     * URI to a subscriber that joins later.
     */
    private var deepLinkSubject: BehaviorSubject<Uri>? = BehaviorSubject.create()
    private var uri: Uri? = null
    private var inferredUri: Uri? = null
    private var type: DeepLinkRouteType? = null
    private var configuration: DeepLinkConfiguration? = null
    var afParamMap: Map<String?, String?>? = null
    var ignoreGameState: Boolean = false
    /**
     * Set from the matched route, or forced to true for account, kyc and withdraw paths. It is
     * read only through orientationForWebView.
     */
    private var isPortrait: Boolean = false
    var branchParamMap: Map<String?, String?>? = null
    var dlSource: String? = null


    /**
     * Reflects the path of the most recent URI that reached the "rc" route lookup.
     * clearDeepLinkData does not reset it.
     */
    var isLocationPermissionRequired: Boolean = false
    private var deepLinkSubjectDisposable: CompositeDisposable? = CompositeDisposable()

    internal fun addCampaignInfoToUri(uri: Uri) {
        val campaignParam = uri.getQueryParameter("campaign_info")
        if (null != campaignParam && null != inferredUri) {
            var path: String? = inferredUri?.path
            // The builder's appendEncodedPath inserts its own leading separator, so keeping this
            // slash would produce a doubled one.
            if (null != path && path.length > 0 && path.get(0) == '/') {
                path = path.substring(1)
            }
            inferredUri = Uri.Builder()
                .scheme(inferredUri?.scheme)
                .authority(inferredUri?.authority)
                .appendEncodedPath(path)
                .encodedQuery(inferredUri?.encodedQuery)
                .appendQueryParameter("campaign_info", campaignParam)
                .fragment(inferredUri?.fragment)
                .build();
            Logger.d(LOG_TAG, "uri5 " + inferredUri);
        }
    }

    internal fun enableHandleLocationPermissionForRewardStore(routePath: String?) {
        // Only the exact path "/rewardzStore" sets the flag. Any other path, including a null one,
        // clears it.
        isLocationPermissionRequired =
            routePath != null && routePath == "/rewardzStore"
    }


    /**
     * Resets only the per-link result. The configuration, subject, subscriptions and
     * isLocationPermissionRequired are kept, so the next emitted URI is still processed.
     */
    fun clearDeepLinkData() {
        Logger.d(LOG_TAG, "clearDeepLinkData")
        type = null
        inferredUri = null
        uri = null
        branchParamMap = null
        dlSource = null
        afParamMap = null
        ignoreGameState = false
        isPortrait = false
    }

    fun clearInstance() {
        // release the held subscriptions unless the container was disposed meanwhile
        deepLinkSubjectDisposable?.clear()

        // A disposed CompositeDisposable disposes anything later added to it. Dropping the
        // reference as well makes later subscriptions untracked rather than retained.
        deepLinkSubjectDisposable?.dispose()
        deepLinkSubject = null
        deepLinkSubjectDisposable = null
    }

    fun emitNewUri(uri: Uri) {
        // Silently dropped after clearInstance. Otherwise every subscription made by
        // inferDeepLinkBasedOnConfiguration receives it.
        deepLinkSubject?.onNext(uri)
    }

    fun getInferredUri(): Uri? {
        return inferredUri
    }

    fun setInferredUri(uri: Uri) {
        inferredUri = uri
    }

    fun getURI(): Uri? {
        // Assigned only when a configuration existed while the URI was processed. Without one,
        // only inferredUri and type are set.
        return uri
    }

    fun getType(): DeepLinkRouteType? {
        return type
    }

    fun setType(type: DeepLinkRouteType) {
        DeepLinkRepository.type = type
    }

    val orientationForWebView: String
        get() = if (isPortrait) "portrait" else "landscape"

    /**
     * The discard events differ only in the reason code, which is passed twice. Each one also
     * sends the raw link, dlSource and its campaign_info.
     */
    internal fun trackEventEmptyDL(uri: Uri) {
        AnalyticsUtil.trackEventWithMetaData(
            "clickStreamData",
            "action_failed",
            "deepLinking/deepLinkDiscarded",
            "",
            "EMPTY_DEEP_LINK_PATH",
            "EMPTY_DEEP_LINK_PATH",
            uri.toString(),
            dlSource,
            uri.getQueryParameter("campaign_info")
        )
    }

    /**
     * Also sends the current inferredUri, so it must be called after that field holds the final
     * target. If the field were null, Kotlin's nullable toString would send the text "null".
     */
    internal fun trackEventDLInferred(uri: Uri) {
        AnalyticsUtil.trackEventWithMetaData(
            "clickStreamData",
            "action_succeeded",
            "deepLinking/actualUrlInferred",
            "",
            null,
            null,
            uri.toString(),
            dlSource,
            uri.getQueryParameter("campaign_info"),
            null,
            null,
            inferredUri.toString()
        )
    }

    internal fun trackEventDLDiscardUnsupportedLobbyDestination(uri: Uri) {
        AnalyticsUtil.trackEventWithMetaData(
            "clickStreamData",
            "action_failed",
            "deepLinking/deepLinkDiscarded",
            "",
            "UNSUPPORTED_DEEP_LINK_LOBBY_DESTINATION",
            "UNSUPPORTED_DEEP_LINK_LOBBY_DESTINATION",
            uri.toString(),
            dlSource,
            uri.getQueryParameter("campaign_info")
        )
    }

    internal fun trackEventDLDiscardUnsupportedLinkPath(uri: Uri) {
        AnalyticsUtil.trackEventWithMetaData(
            "clickStreamData",
            "action_failed",
            "deepLinking/deepLinkDiscarded",
            "",
            "UNSUPPORTED_DEEP_LINK_PATH",
            "UNSUPPORTED_DEEP_LINK_PATH",
            uri.toString(),
            dlSource,
            uri.getQueryParameter("campaign_info")
        )
    }

    internal fun trackEventDLDiscardUnsupportedDL(uri: Uri) {
        AnalyticsUtil.trackEventWithMetaData(
            "clickStreamData",
            "action_failed",
            "deepLinking/deepLinkDiscarded",
            "",
            "UNSUPPORTED_DEEP_LINK_TYPE",
            "UNSUPPORTED_DEEP_LINK_TYPE",
            uri.toString(),
            dlSource,
            uri.getQueryParameter("campaign_info")
        )
    }

    fun isDeepLinkDataAvailable(): Boolean {
        // The discard paths clear both fields, so a discarded link reports false here.
        return inferredUri != null && type != null
    }

    fun isSupportedByUnityLobby(uri: Uri): Boolean {
        // For example, ?dl=somePath matches only if that exact string is listed in
        // unityDeeplinkPaths. A missing or empty dl value never matches.
        val dlPathParam: String? = uri.getQueryParameter("dl")

        val isMatched: Boolean =
            (!TextUtils.isEmpty(dlPathParam) && DeepLinkConstants.unityDeeplinkPaths.contains(
                dlPathParam
            ))

        return isMatched
    }

    /**
     * Each call adds one more subscription to the same subject, and each subscription classifies
     * every emitted URI independently.
     */
    fun inferDeepLinkBasedOnConfiguration() {
        if (deepLinkSubject != null) {
            val uriObserver = deepLinkSubject!!.subscribe(
                Consumer { newUri: Uri ->
                    Logger.d(LOG_TAG, "newUri:: " + newUri)
                    // Every URI first becomes a LOBBY link to itself. Without a configuration it
                    // stays that way, with no analytics and with the uri field untouched.
                    inferredUri = newUri
                    type = DeepLinkRouteType.LOBBY
                    Logger.d(LOG_TAG, "dl type1: " + type)
                    if (null == configuration) {
                        return@Consumer
                    }
                    Logger.d(LOG_TAG, "dl type2: " + type)
                    uri = newUri

                    // Order matters here. A fantasy-sports host wins, and outside poker flavors
                    // any link whose text contains "poker" becomes MYC before the card-games host
                    // check is reached.
                    if ((!TextUtils.isEmpty(newUri.host)
                                && newUri.host?.contains("fantasy-sports.example") == true)
                        || ((!FlavorManager.isAnyPokerFlavor()) && newUri.toString()
                            .contains("poker"))
                    ) {
                        inferredUri = newUri
                        type = DeepLinkRouteType.MYC
                        Logger.d(LOG_TAG, "dl type3: " + type)
                        trackEventDLInferred(newUri)
                    } else if (!TextUtils.isEmpty(newUri.host) && newUri.host?.contains(
                            "card-games.example"
                        ) == true
                    ) {
                        inferredUri = newUri
                        type = DeepLinkRouteType.POKER
                        Logger.d(LOG_TAG, "dl type3:poker " + type)
                        trackEventDLInferred(newUri)
                    } else if (!TextUtils.isEmpty(newUri.host)) {
                        val routePath = newUri.path
                        if (!TextUtils.isEmpty(routePath)) {
                            // If the configuration has no "rc" table, no path-based routing or
                            // analytics happens, and the link stays a LOBBY link to itself.
                            if (configuration?.config != null
                                && configuration?.config!!.containsKey("rc")
                            ) {
                                val routes: Map<String, DeepLinkRoute>? =
                                    configuration?.config?.get("rc")

                                // Runs before the lookup, so the permission flag follows every
                                // path seen here, whether or not it matches a route.
                                enableHandleLocationPermissionForRewardStore(routePath)

                                // The key must equal the full path, such as "/rewardzStore". The
                                // chatbot, rcspa and .html branches apply only to paths that are
                                // not keys.
                                if ((routes?.containsKey(routePath) == true)) {
                                    val route = routes[routePath]
                                    if (route != null) {
                                        Logger.e(
                                            LOG_TAG,
                                            "accept :: Spa url is :: " + route.spaUrl
                                        )
                                        // A non-blank spaUrl is preferred over url, and a blank
                                        // value counts as absent.
                                        val spaUrlToParse: String?
                                        if (!route.spaUrl.isNullOrBlank()) {
                                            spaUrlToParse = route.spaUrl
                                        } else if (!route.url.isNullOrBlank()) {
                                            spaUrlToParse = route.url
                                        } else {
                                            spaUrlToParse = null
                                        }
                                        Logger.e(
                                            LOG_TAG,
                                            "accept :: Url to Parse is :: $spaUrlToParse"
                                        )
                                        if (spaUrlToParse?.isEmpty() == false) {
                                            // Routes whose path contains "poker" keep the incoming
                                            // link as their target even when a URL is configured.
                                            val shouldParseSpaUrl =
                                                newUri.path?.contains("poker") == false

                                            if (shouldParseSpaUrl) {
                                                inferredUri = Uri.parse(spaUrlToParse)
                                            }
                                        }
                                        isPortrait = route.isPortrait
                                        Logger.d(LOG_TAG, "uri1 = $inferredUri")
                                        // Campaign info is copied only when the target was
                                        // replaced by a configured URL.
                                        if (inferredUri != newUri) {
                                            addCampaignInfoToUri(newUri)
                                        }
                                    }
                                    // For addCash routes, the raw query string of the link is
                                    // stored in preferences for later use.
                                    if ((routePath != null && routePath.contains(
                                            "addCash"
                                        ) && !TextUtils.isEmpty(newUri.query))
                                    ) {
                                        PreferenceManager.getInstance()
                                            .setQueryParams(newUri.query)
                                    }
                                    if (null == inferredUri) {
                                        inferredUri = newUri
                                        Logger.d(LOG_TAG, "uri2 = $inferredUri")
                                    }
                                    // The route's own type replaces the LOBBY default. A route
                                    // without a type is discarded and the whole per-link state is
                                    // cleared.
                                    type = route?.type
                                    if (null == type) {
                                        trackEventDLDiscardUnsupportedDL(newUri)
                                        clearDeepLinkData()
                                        Logger.d(LOG_TAG, "clearDeepLinkData1")
                                    } else if (type == DeepLinkRouteType.LOBBY && !isSupportedByUnityLobby(
                                            newUri
                                        )
                                    ) {
                                        trackEventDLDiscardUnsupportedLobbyDestination(newUri)
                                        clearDeepLinkData()
                                        Logger.d(LOG_TAG, "clearDeepLinkData2")
                                    } else {
                                        trackEventDLInferred(newUri)
                                    }
                                } else if (routePath != null && routePath.contains("chatbot")) {
                                    inferredUri = newUri
                                    Logger.d(LOG_TAG, "uri3 = $inferredUri")
                                    type = DeepLinkRouteType.WEB_VIEW_FULL_SCREEN
                                    trackEventDLInferred(newUri)
                                } else if (routePath != null
                                    && (routePath.contains("rcspa/account") || routePath.contains(
                                        "rcspa/kyc"
                                    ) || routePath.contains("/rcspa/withdraw"))
                                ) {
                                    inferredUri = newUri
                                    Logger.d(LOG_TAG, "uri3 = $inferredUri")
                                    type = DeepLinkRouteType.WEB_VIEW_FULL_SCREEN
                                    // These account, kyc and withdraw pages are always shown in
                                    // portrait, regardless of any route setting.
                                    isPortrait = true
                                    trackEventDLInferred(newUri)
                                } else if (routePath != null && routePath.contains(".html")) {
                                    inferredUri = newUri
                                    Logger.d(LOG_TAG, "uri4 = $inferredUri")
                                    type = DeepLinkRouteType.WEB_VIEW_FULL_SCREEN
                                    trackEventDLInferred(newUri)
                                } else {
                                    // Only the event is sent here. inferredUri and the LOBBY type
                                    // set at the start remain, so isDeepLinkDataAvailable still
                                    // returns true.
                                    trackEventDLDiscardUnsupportedLinkPath(newUri)
                                }
                            }
                        } else {
                            // The empty-path event is sent, but the LOBBY default state is left in
                            // place.
                            trackEventEmptyDL(newUri)
                        }
                        Logger.d(LOG_TAG, "inferredUri " + inferredUri + " , type " + type)
                    }
                }
            )
            deepLinkSubjectDisposable?.add(uriObserver)
        }
    }

    /**
     * Affects only URIs processed afterwards. A URI already delivered without a configuration is
     * not re-evaluated. Passing null makes later emissions stop at the LOBBY default.
     */
    fun setConfiguration(configuration: DeepLinkConfiguration?) {
        Logger.d(
            LOG_TAG,
            "config set :: Data is :: " + (if ((null != configuration && null != configuration.config)) configuration.config!!.values else null)
        )
        DeepLinkRepository.configuration = configuration
    }
}
