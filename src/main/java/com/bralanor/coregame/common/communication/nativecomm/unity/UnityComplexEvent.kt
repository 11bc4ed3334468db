/*
 * Defines the string identifiers of events and calls as compile-time constants in a single object,
 * and sorts many of them into three fixed lists: complexEventList, syncCallList and
 * originalEventList. A fourth list, onBoardingEventList, starts empty and can be reassigned from
 * anywhere. The object has no behaviour of its own. Other code reads a constant or tests a
 * received name against the lists, so any comparison sees the string value, never the constant's
 * name. The lists overlap in places, and many constants appear in none of them.
 */
package com.bralanor.coregame.common.communication.nativecomm.unity

/**
 * As a Kotlin object this is a single instance, created on first access through JVM class
 * initialisation. The lists are therefore built once, in declaration order, before any member is
 * read, and are never rebuilt.
 */
object UnityComplexEvent {

    // Geo Location Constants START
    const val LOC_CHECKGPSENABLED = "isgpsenabled"
    const val LOC_IS_PREVIOUS_LOCATION_AVAILABLE = "IS_PREVIOUS_LOCATION_AVAILABLE"
    const val LOC_FROM_SERVER = "LOCATION_FROM_SERVER"
    const val LOCATION_AUTO_FETCHED ="LOCATION_AUTO_FETCHED"
    const val LOC_IS_MOCK_LOCATION_ENABLED = "IS_MOCK_LOCATION_ENABLED"
    const val LOC_IS_LAT_LONG_STATE_IN_PROGRESS = "IS_LAT_LONG_STATE_IN_PROGRESS"
    // Geo Location Constants END

    const val UNITY_HAS_GPS_TECH_ERROR = "hasGPSTechError"
    /**
     * All six EDS names below are members of originalEventList. EDS_SEND_MESSAGE carries the
     * generic value "sendMessage", so it matches any sender that uses that plain string.
     */
    const val EDS_MESSAGE_HANDLED = "onEdsMessageHandled"
    const val EDS_START_PUSHING_TO_UNITY = "StartPushingEDSToUnity"
    const val EDS_SEND_REQUEST_FOR_ZONE = "sendEDSRequestForZone"
    const val EDS_SEND_MESSAGE = "sendMessage"
    const val EDS_MESSAGE_TO_UNITY = "OnEdsMessage"
    const val EDS_INITIATE_SOCKET  = "initiateEDSSocket"
    /**
     * The webview response names UNITY_WEBVIEW_RESPONSE, the location, royal-entry-launch, contact
     * and fullscreen-contact variants go in complexEventList. UNITY_WEBVIEW_ROYAL_ENTRY_RESPONSE
     * further down goes in originalEventList instead. UNITY_ROYAL_ENTRY_FROM_TICKETS is in no
     * list.
     */
    const val UNITY_WEBVIEW_RESPONSE = "UNITY_WEBVIEW_RESPONSE"
    const val UNITY_WEBVIEW_LOCATION_RESPONSE = "UNITY_WEBVIEW_LOCATION_RESPONSE"
    const val UNITY_WEBVIEW_ROYAL_ENTRY_LAUNCH_RESPONSE = "UNITY_WEBVIEW_ROYAL_ENTRY_LAUNCH_RESPONSE"
    const val UNITY_WEBVIEW_CONTACT_RESPONSE = "UNITY_WEBVIEW_CONTACT_RESPONSE"
    const val UNITY_ROYAL_ENTRY_FROM_TICKETS = "UNITY_ROYAL_ENTRY_FROM_TICKETS"
    const val UNITY_WEBVIEW_FULLSCREEN_CONTACT_RESPONSE = "UNITY_WEBVIEW_FULLSCREEN_CONTACT_RESPONSE"
    /**
     * The leading underscore is part of the value and is compared character for character.
     */
    const val UNITY_JS_CALLBACK_RESPONSE = "_onJsCallback"
    /**
     * "checkPermission" and UNITY_CHECK_PERMISSION's "checkNativePermission" are distinct values,
     * and both sit in originalEventList. The storage, location and fullscreen permission variants
     * each carry their own value and are placed in complexEventList.
     */
    const val CHECK_PERMISSION = "checkPermission"
    /**
     * The runs of spaces before the values are only formatting. All six game-table socket names,
     * including the tournament-id change and both heartbeat calls, are in originalEventList.
     */
    const val GT_SOCKET_DISCONNECT =  "disconnectGameTableSocket"
    const val GT_SOCKET_INITIALIZE =  "connectGameTableSocket"
    const val GT_SOCKET_SEND_MESSAGE    =  "sendMessageToGameTableSocket"
    const val GT_SOCKET_START_HEART_BEAT = "startHeartBeatGT"
    const val GT_SOCKET_STOP_HEART_BEAT = "stopHeartBeatGT"
    const val GT_SOCKET_CHANGE_TOURNAMENT_ID = "changeTournamentId"
    const val CHECK_PERMISSION_STORAGE = "check_Permission_Storage"
    const val CHECK_PERMISSION_LOCATION = "CHECK_PERMISSION_LOCATION"
    const val LAUNCH_CHATBOT_WEBVIEW = "launchChatbotWebview"
    const val LAUNCH_WHATSAPP_CHATBOT = "launchWhatsappChatBot"
    const val IS_WHATSAPP_INSTALLED = "isWhatsappInstalled"
    const val ASKED_PERMISSION = "askPermission"
    const val HANDLE_DL_PERMISSION = "HANDLE_DL_PERMISSION"
    const val UNITY_CHECK_PERMISSION_STORAGE = "check_Unity_Permission_Storage"
    const val UNITY_CHECK_PERMISSION_LOCATION = "UNITY_CHECK_PERMISSION_LOCATION"
    const val UNITY_FULLSCREEN_CHECK_PERMISSION = "UNITY_FULLSCREEN_CHECK_PERMISSION"
    const val UNITY_CHECK_PERMISSION = "checkNativePermission"
    const val UNITY_ASKED_PERMISSION = "unity_asked_permission"
    const val GET_LOGIN_DETAILS_STORAGE = "GET_LOGIN_DETAILS_STORAGE"
    const val UNITY_PERMISSION_ISPREV_LOCATION_AVAIL = "UNITY_PERMISSION_ISPREV_LOCATION_AVAIL"
    const val DIRECT_RESPONSE_OVERLAY_CLICK = "overlayClick"
    const val DIRECT_RESPONSE_NATIVE_OVERLAY_CLOSED = "Native_OverlayClosed"
    const val DIRECT_RESPONSE_ON_FANTASY_LOBBY_HMS_RECEIVED = "onFantasyLobbyHMSDataReceived"
    /**
     * The logger names split across lists. Create, destroy, add, toast, send and screenshot are in
     * originalEventList, RAP_IS_LOGGER_AVAILABLE is in syncCallList, and RAP_NETWORK_RESPONSE is
     * in complexEventList. RAP_SHOW_TOAST's value is "onRAPSuccess".
     */
    const val RAP_CREATE_LOGGER = "createLogger"
    const val RAP_DESTROY_LOGGER = "destroyLogger"
    const val RAP_ADD_LOGS = "addLogs"
    const val FIRE_FIREBASE_EVENTS = "FIRE_FIREBASE_EVENTS"
    const val FIRE_FIREBASE_LOG = "FIRE_FIREBASE_LOG"
    const val RAP_SHOW_TOAST = "onRAPSuccess"
    const val RAP_SEND_LOGS = "sendLogsToServer"
    const val FCM_TOKEN = "FCM_TOKEN"
    const val RAP_NETWORK_RESPONSE = "RAP_NETWORK_RESPONSE"
    const val RAP_IS_LOGGER_AVAILABLE = "isLoggerAvailable"
    const val RAP_SAVE_SCREENSHOT_FROM_UNITY = "sendScreenshotDataToServer"
    /**
     * Each "_response" value is the matching request value with that suffix added, for example
     * "getFusionData" becomes "getFusionData_response". The requests are in originalEventList and
     * the responses in complexEventList. The two data-async values spell "getDataSync" even though
     * the constant names say ASYNC, and matching uses the values.
     */
    const val GET_FUSION_DATA_RESPONSE = "getFusionData_response"
    const val SEND_INFO_TO_SERVER_RESPONSE = "sendInfoToServer_response"
    const val GET_DATA_ASYNC_RESPONSE = "getDataSync_response"
    const val POST_DATA_ASYNC_RESPONSE = "postDataAsync_response"
    const val GET_FUSION_DATA = "getFusionData"
    const val SEND_INFO_TO_SERVER = "sendInfoToServer"
    const val POST_DATA_ASYNC = "postDataAsync"
    const val GET_DATA_ASYNC = "getDataSync"
    const val SHOW_DISC_MSG = "showDisconMessage"
    const val NAVIGATION_EMAIL_VALIDATION_ACTION = "emailValidation"
    const val UNITY_FIRE_UPGRADE_REMIND_ME_LATER_CLICKED_EVENT = "fireUpgradeRemindMeLaterClickedEvent"
    const val FIRE_UPGRADE_DIALOG_SHOWN_EVENT = "fireUpgradeDialogShownEvent"
    const val UNITY_GET_NAE_DATA = "getNAEData"
    const val FIRE_APPSFLYER_EVENTS = "FIRE_APPSFLYER_EVENTS"
    const val GET_NATIVE_CONFIG = "getNativeConfig"
    /**
     * GEO_LOCATION_GET_LOC_INFO, GEO_LOCATION_IS_LOCATION_BLOCKED and
     * GEO_LOCATION_HAS_GPS_PERMISSION are in syncCallList. GEO_LOCATION_HAS_TECH_ERROR_LOCATION is
     * in complexEventList.
     */
    const val GEO_LOCATION_GET_LOC_INFO = "getGeoLocationInfo"
    const val GEO_LOCATION_IS_LOCATION_BLOCKED = "GEO_LOCATION_IS_LOCATION_BLOCKED"
    const val GEO_LOCATION_HAS_TECH_ERROR_LOCATION = "hasGPSTechError_location"
    const val GEO_LOCATION_HAS_TECH_ERROR = "hasGPSTechError"
    const val GEO_LOCATION_HAS_GPS_PERMISSION = "hasGPSPermission"
    /**
     * These config getters do not share a value prefix with GET_NATIVE_CONFIG's "getNativeConfig".
     * The session-id and lobby-socket-URL names are in syncCallList, while the two add-cash URL
     * names are in originalEventList.
     */
    const val GET_NATIVE_CONFIG_SESSION_ID = "GetSessionID"
    const val GET_NATIVE_CONFIG_LOBBY_SOCKET_URL = "GetLobbySocketURL"
    const val GET_NATIVE_CONFIG_ADD_CASH_NEW_URL = "getAddCashNewUrl"
    const val GET_NATIVE_CONFIG_ACR_GAME_TABLE_URL = "getAddCashGameTableUrl"
    /**
     * This name is listed in both syncCallList and originalEventList, so it passes a membership
     * test for either group.
     */
    const val GET_NATIVE_GAME_IDENTIFIER = "getGameIdentifier"
    const val NAVIGATION_CALL_ACTION = "callRelationshipManager"
    const val NAVIGATION_EMAIL_ACTION = "emailToRelationshipManager"
    const val NAE_EVENT_UNITY = "sendNAEEventForAppSwitch"
    const val RUNTIMEDATA_EVENT = "RUNTIMEDATA_EVENT"

    const val NAVIGATION_QUIT_ON_BACK_PRESS = "quitOnBackButtonPress"
    const val NAVIGATION_DO_LOGOUT = "doLogout"
    const val NAVIGATION_START_LOADING = "startLoading"
    const val NAVIGATION_STOP_LOADING = "stopLoading"
    const val PERFORM_UNITY_LOGOUT = "performLogout"
    const val GO_BACK_TO_LOBBY = "GO_BACK_TO_LOOBBY"
    const val UPDATE_GAME_STATE = "UPDATE_GAME_STATE"
    const val ADD_CASH_ACTIVITY_GPS_RESPONSE = "gpssettings_response"
    /**
     * Several names come as a base value plus a suffixed variant such as "_network", "_storage",
     * "_download", "_location" or "_Storage"/"_Webview". The base usually sits in
     * originalEventList and the suffixed variant in complexEventList. Examples are "doLogout"
     * versus "doLogout_network" and "launchCuratedJourney" versus "launchCuratedJourney_Storage".
     */
    const val NAVIGATION_DO_LOGOUT_NETWORK = "doLogout_network"
    const val LOBBY_SOCKET_INITIALIZE = "initializeLobbySocket"
    const val LOBBY_SOCKET_DISCONNECT = "disconnectLobbySocket"
    const val LOBBY_SOCKET_SEND_MESSAGE = "sendLobbySocketMessage"
    const val UNITY_CREATE_WEBVIEW = "UNITY_CREATE_WEBVIEW"
    const val LOBBY_LOADED = "onLobbyLoaded"
    const val SHOW_NEW_WITHDRAW_MENU = "showNewWithdrawMenu"
    const val UNITY_DESTROY_MIN_MAX_WEBVIEW = "destroyOverlayIfExists"
    const val UNITY_WEBVIEW_ROYAL_ENTRY_RESPONSE = "UNITY_WEBVIEW_ROYAL_ENTRY_RESPONSE"
    const val SESSION_GET_MIN_WITHDRAWAL_AMT = "getMinWithdrawalAmount"
    const val SESSION_GET_USER_SESSION_VAR_JSON = "getUserSessionVarsJson"
    const val SESSION_IS_GREEN_PROFILE_DOT_ENABLED = "isProfileGreenDotEnabled"
    const val SESSION_SET_USER_SESSION_VAR = "setUserSessionVar"
    const val WEBVIEW_CANGOBACK_SYNC = "CANGOBACK"
    const val IS_VALID_LOCATION = "IS_VALID_LOCATION"
    const val NAVIGATION_LAUNCH_CURATED_JOURNEY = "launchCuratedJourney"
    const val LAUNCH_SNL_GAME = "LAUNCH_SNL_GAME"
    const val GET_LAUNCH_DATA = "GET_LAUNCH_DATA"
    const val HANDLE_DEEPLINK = "handleDeeplink"
    const val GET_LOGIN_DETAILS = "GetLoginDetailsFrmNative"
    const val UNITY_CHECK_LOGIN_DATA = "getCheckinData"
    const val DEVICE_INFO_IS_DEBUG="isDebug"
    const val SHOW_APP_RATINGS_DIALOG="showAppReviewDialog"
    const val SHOW_APP_RATINGS_DIALOG_DONE="PLAYSTORE_RATING_DIALOG_POPUP_DONE"
    const val DEVICE_IS_CONNECTED="isConnected"
    const val GET_DEVICE_INFO="getDeviceInfo"
    /**
     * These METADATA names are private, so only code inside this object can refer to them. None of
     * them appears in any of the lists.
     */
    private const val METADATA_CHECK_LOCATION_PERMISSION = "METADATA_CHECK_LOCATION_PERMISSION"
    private const val METADATA_CHECK_CONTACT_PERMISSION = "METADATA_CHECK_CONTACT_PERMISSION"
    private const val METADATA_UPGRADE_PERMISSION_RESPONSE = "METADATA_UPGRADE_PERMISSION_RESPONSE"
    private const val METADATA_INIT_ATTRIBUTION = "RESPONSE_INIT_ATTRIBUTION"
    private const val METADATA_ZK_CONFIG = "getZKConfig"
    private const val METADATA_UPGRADE_DATA = "getUpgradeData"
    private const val METADATA_CHECK_LOGIN = "checkLogin"
    /**
     * Update names are split between groups. CHECK_FOR_UPDATE, DOWNLOAD_UPDATE, INIT_DOWNLOAD,
     * SEND_PLAY_STORE_UPDATE_ERROR and CHECK_GOOGLE_PLAY_APP_UPDATE are in originalEventList. The
     * "_network", "_storage" and "_download" variants are in complexEventList.
     */
    const val SEND_PLAY_STORE_UPDATE_ERROR = "sendPlayStoreUpdateError"
    const val CHECK_GOOGLE_PLAY_APP_UPDATE = "checkGooglePlayAppUpdate"
    const val CHECK_FOR_UPDATE_NETWORK = "checkForUpdate_network"
    const val DOWNLOAD_UPDATE = "downloadUpdate"
    const val CHECK_FOR_UPDATE = "checkForUpdate"
    const val DOWNLOAD_UPDATE_STORAGE = "downloadUpdate_storage"
    const val DOWNLOAD_UPDATE_DOWNLOAD = "downloadUpdate_download"
    const val NAVIGATION_SCREENSHOT_DATA = "screenshotData"
    const val NAVIGATION_LAUNCH_CURATED_JOURNEY_STORAGE= "launchCuratedJourney_Storage"
    const val NAVIGATION_LAUNCH_CURATED_JOURNEY_WEBVIEW = "launchCuratedJourney_Webview"
    const val NAVIGATION_LAUNCH_DEMO_TUTORIAL = "launchDemoTutorial"
    /**
     * SWITCH_TO_POKER and SWITCH_TO_POKER_UNITY_UNLOADED are both in originalEventList. For the
     * other app switch, SWITCH_TO_REVERIE is in originalEventList but
     * SWITCH_TO_REVERIE_UNITY_UNLOADED is in complexEventList. A new unloaded-style name therefore
     * has no single established list.
     */
    const val SWITCH_TO_POKER = "switchToPoker"
    const val UNITY_OPEN_WEB_BROWSER = "openWebBrowser"
    const val UNITY_ON_ADD_CASH_CLOSED = "onAddCashClosed"
    const val REDIRECT_TO_PS_APP = "redirectToPlayStoreApp"
    const val INIT_DOWNLOAD = "initAppDownload"
    const val DOWNLOAD_POKER_ASSETS = "downloadPokerAssets"
    const val SWITCH_TO_REVERIE = "switchToReverieApp"
    const val SWITCH_TO_RN_CALLBACK = "switchToRN"
    const val ANALYTICS_COMPLEX_EVENT = "ANALYTICS_COMPLEX_EVENT"
    const val SWITCH_TO_REVERIE_UNITY_UNLOADED = "SWITCH_TO_REVERIE_UNITY_UNLOADED"
    const val LOBBY_LOADED_NETWORK_RESPONSE = "LOBBY_LOADED_NETWORK_RESPONSE"
    const val UNITY_UPDATE_UPGRADE_DIALOG_STATE = "updateUpgradeDialogState"
    const val UNITY_SYNC_RUNTIME_DATA = "SyncRunTimeData"
    /**
     * The value "createTournamentInfoPanel" bears no relation to the constant name, and it is the
     * value that matches in complexEventList.
     */
    const val UNITY_WEBVIEW_TOURNAMENT_DETAILS_RESPONSE = "createTournamentInfoPanel"
    const val UNITY_WEBVIEW_UPDATE_RE_AVAILABILITY_RESPONSE = "UNITY_WEBVIEW_UPDATE_RE_AVAILABILITY_RESPONSE"
    const val UNITY_UPDATE_DOWNLOAD_PROGRESS_STATE = "updateDownloadProgressStateThroughIPC"
    const val LOBBY_LOADED_CHECK_PERMISSION = "LOBBY_LOADED_CHECK_PERMISSION"
    const val ANALYTICS_UNITY_PERMISSION_AVAILABLE = "fireLocationPermissionAlreadyAvailableEvent"
    const val SWITCH_TO_POKER_UNITY_UNLOADED = "SWITCH_TO_POKER_UNITY_UNLOADED"
    const val SEND_DEVICE_BOT_INFORMATION_TO_CLICK_STREAM = "SEND_DEVICE_BOT_INFORMATION_TO_CLICK_STREAM"
    const val DOWNTIME = "DOWNTIME"
    // ACR SDK constants START
    const val ACR_START_FETCH_UPI_APP_RESPONSE = "ACR_START_FETCH_UPI_APP_RESPONSE"
    const val ACR_INIT_SDK_RESPONSE = "ACR_INIT_SDK_RESPONSE"
    const val ACR_INITIATE_PAYMENT_RESPONSE = "ACR_INITIATE_PAYMENT_RESPONSE"
    const val ACR_CANCEL_PAYMENT_RESPONSE = "ACR_CANCEL_PAYMENT_RESPONSE"
    const val ACR_INITIATE_JUSPAY_PAYMENT = "ACR_INITIATE_JUSPAY_PAYMENT"
    const val ACR_RETURN_UPI_APPS_RESPONSE = "ACR_RETURN_UPI_APPS_RESPONSE"
    // ACR SDK constants END

    var onBoardingEventList: List<String> = emptyList()
    /**
     * Groups the values that arrive as responses or suffixed follow-ups: permission checks,
     * webview results, payment SDK results, network responses and the update variants.
     * ANALYTICS_COMPLEX_EVENT is in this list and also in originalEventList. A name must be added
     * here by constant, because listOf copies the value at object initialisation and later edits
     * elsewhere do not change it.
     */
    val complexEventList: List<String> = listOf(
        GET_LOGIN_DETAILS_STORAGE,
        UNITY_CHECK_PERMISSION_STORAGE,
        UNITY_ASKED_PERMISSION,
        UNITY_PERMISSION_ISPREV_LOCATION_AVAIL,
        UNITY_CHECK_PERMISSION_LOCATION,
        NAVIGATION_LAUNCH_CURATED_JOURNEY_STORAGE,
        GEO_LOCATION_HAS_TECH_ERROR_LOCATION,
        UNITY_WEBVIEW_RESPONSE,
        UNITY_WEBVIEW_LOCATION_RESPONSE,
        ACR_START_FETCH_UPI_APP_RESPONSE,
        ACR_INIT_SDK_RESPONSE,
        ACR_CANCEL_PAYMENT_RESPONSE,
        ACR_INITIATE_PAYMENT_RESPONSE,
        ACR_RETURN_UPI_APPS_RESPONSE,
        ACR_INITIATE_JUSPAY_PAYMENT,
        UNITY_WEBVIEW_CONTACT_RESPONSE,
        POST_DATA_ASYNC_RESPONSE,
        GET_DATA_ASYNC_RESPONSE,
        GET_FUSION_DATA_RESPONSE,
        SEND_INFO_TO_SERVER_RESPONSE,
        CHECK_PERMISSION_STORAGE,
        CHECK_PERMISSION_LOCATION,
        ASKED_PERMISSION,
        LOBBY_LOADED_CHECK_PERMISSION,
        LOBBY_LOADED_NETWORK_RESPONSE,
        HANDLE_DL_PERMISSION,
        UNITY_FULLSCREEN_CHECK_PERMISSION,
        UNITY_WEBVIEW_FULLSCREEN_CONTACT_RESPONSE,
        UNITY_WEBVIEW_ROYAL_ENTRY_LAUNCH_RESPONSE,
        UNITY_WEBVIEW_TOURNAMENT_DETAILS_RESPONSE,
        UNITY_WEBVIEW_UPDATE_RE_AVAILABILITY_RESPONSE,
        ANALYTICS_COMPLEX_EVENT,
        NAVIGATION_DO_LOGOUT_NETWORK,
        SWITCH_TO_REVERIE_UNITY_UNLOADED,
        RAP_NETWORK_RESPONSE,
        DOWNTIME,
        CHECK_FOR_UPDATE_NETWORK,
        DOWNLOAD_UPDATE_STORAGE,
        DOWNLOAD_UPDATE_DOWNLOAD,
        LOCATION_AUTO_FETCHED
    )

    /**
     * Groups the names answered as synchronous queries: device state, location checks, logger
     * availability and two native config getters. GET_NATIVE_GAME_IDENTIFIER also appears in
     * originalEventList, so a test against both lists matches twice.
     */
    val syncCallList: List<String> = listOf(
        GEO_LOCATION_IS_LOCATION_BLOCKED,
        GET_NATIVE_CONFIG,
        GET_LOGIN_DETAILS,
        GET_DEVICE_INFO,
        DEVICE_IS_CONNECTED,
        DEVICE_INFO_IS_DEBUG,
        GEO_LOCATION_GET_LOC_INFO,
        GEO_LOCATION_HAS_GPS_PERMISSION,
        IS_VALID_LOCATION,
        LOC_CHECKGPSENABLED,
        LOC_IS_MOCK_LOCATION_ENABLED,
        LOC_IS_PREVIOUS_LOCATION_AVAILABLE,
        LOC_IS_LAT_LONG_STATE_IN_PROGRESS,
        GET_NATIVE_GAME_IDENTIFIER,
        RAP_IS_LOGGER_AVAILABLE,
        GET_NATIVE_CONFIG_LOBBY_SOCKET_URL,
        GET_NATIVE_CONFIG_SESSION_ID
    )

    /**
     * Groups the plain request and command names, such as logger operations, sockets, navigation,
     * session variables, updates, app switching and analytics firing. It is a List, not a Set, so
     * a repeated entry is kept as given, and contains scans the entries one by one.
     */
    val originalEventList: List<String> = listOf(
        RAP_CREATE_LOGGER,
        RAP_DESTROY_LOGGER,
        RAP_ADD_LOGS,
        RAP_SHOW_TOAST,
        RAP_SEND_LOGS,
        RAP_SAVE_SCREENSHOT_FROM_UNITY,
        GET_NATIVE_CONFIG_ADD_CASH_NEW_URL,
        GET_NATIVE_CONFIG_ACR_GAME_TABLE_URL,
        UNITY_CHECK_PERMISSION,
        NAVIGATION_CALL_ACTION,
        NAVIGATION_EMAIL_ACTION,
        NAVIGATION_EMAIL_VALIDATION_ACTION,
        NAVIGATION_QUIT_ON_BACK_PRESS,
        NAVIGATION_DO_LOGOUT,
        NAVIGATION_LAUNCH_CURATED_JOURNEY,
        SESSION_GET_MIN_WITHDRAWAL_AMT,
        SESSION_GET_USER_SESSION_VAR_JSON,
        SESSION_IS_GREEN_PROFILE_DOT_ENABLED,
        SESSION_SET_USER_SESSION_VAR,
        UNITY_HAS_GPS_TECH_ERROR,
        EDS_MESSAGE_TO_UNITY,
        EDS_START_PUSHING_TO_UNITY,
        EDS_SEND_MESSAGE,
        EDS_SEND_REQUEST_FOR_ZONE,
        EDS_MESSAGE_HANDLED,
        EDS_INITIATE_SOCKET,
        LOBBY_SOCKET_INITIALIZE,
        LOBBY_SOCKET_DISCONNECT,
        LOBBY_SOCKET_SEND_MESSAGE,
        GT_SOCKET_INITIALIZE,
        GT_SOCKET_DISCONNECT,
        GT_SOCKET_SEND_MESSAGE,
        GT_SOCKET_START_HEART_BEAT,
        GT_SOCKET_STOP_HEART_BEAT,
        GT_SOCKET_CHANGE_TOURNAMENT_ID,
        UNITY_CREATE_WEBVIEW,
        LOBBY_LOADED,
        POST_DATA_ASYNC,
        GET_DATA_ASYNC,
        GET_FUSION_DATA,
        SEND_INFO_TO_SERVER,
        UNITY_WEBVIEW_ROYAL_ENTRY_RESPONSE,
        UNITY_DESTROY_MIN_MAX_WEBVIEW,
        CHECK_PERMISSION,
        UNITY_JS_CALLBACK_RESPONSE,
        RUNTIMEDATA_EVENT,
        ANALYTICS_COMPLEX_EVENT,
        SWITCH_TO_REVERIE,
        HANDLE_DEEPLINK,
        NAVIGATION_START_LOADING,
        NAVIGATION_STOP_LOADING,
        ANALYTICS_UNITY_PERMISSION_AVAILABLE,
        UPDATE_GAME_STATE,
        GET_LAUNCH_DATA,
        GO_BACK_TO_LOBBY,
        LAUNCH_SNL_GAME,
        GET_NATIVE_GAME_IDENTIFIER,
        NAE_EVENT_UNITY,
        SHOW_DISC_MSG,
        IS_WHATSAPP_INSTALLED,
        LAUNCH_CHATBOT_WEBVIEW,
        LAUNCH_WHATSAPP_CHATBOT,
        FCM_TOKEN,
        CHECK_FOR_UPDATE,
        DOWNLOAD_UPDATE,
        INIT_DOWNLOAD,
        SEND_PLAY_STORE_UPDATE_ERROR,
        CHECK_GOOGLE_PLAY_APP_UPDATE,
        UNITY_UPDATE_DOWNLOAD_PROGRESS_STATE,
        UNITY_OPEN_WEB_BROWSER,
        FIRE_UPGRADE_DIALOG_SHOWN_EVENT,
        UNITY_UPDATE_UPGRADE_DIALOG_STATE,
        UNITY_FIRE_UPGRADE_REMIND_ME_LATER_CLICKED_EVENT,
        UNITY_FIRE_UPGRADE_REMIND_ME_LATER_CLICKED_EVENT,
        SWITCH_TO_POKER,
        DOWNLOAD_POKER_ASSETS,
        SWITCH_TO_POKER_UNITY_UNLOADED,
        SHOW_APP_RATINGS_DIALOG,
        REDIRECT_TO_PS_APP,
        FIRE_FIREBASE_EVENTS,
        FIRE_APPSFLYER_EVENTS,
        FIRE_FIREBASE_LOG
    )
}
