/*
 * Holds the string values of event names, plus two read-only lists that sort many of those names
 * into two groups. Every name is a compile-time constant, so a caller reading one gets the literal
 * inlined and does not trigger the object's initialisation. Only reading complexEventList or
 * originalEventList builds the lists, once, on first access to the object. The text of a constant
 * is what a receiver sees, and in many places it differs from the constant's own name in wording
 * or casing, so check the value before matching on it.
 */
package com.bralanor.coregame.common.communication.nativecomm.rn

/**
 * A Kotlin object, so there is one shared instance; it holds no mutable state, since every member
 * is either a const String or a read-only list built from them.
 */
object RNComplexEvent {

    /**
     * Built from constants declared further down; the forward reference works because const val
     * values are fixed at compile time and written straight into this initializer, so each entry
     * already holds its text. Most constant names here extend the name of a constant in
     * originalEventList, e.g. DO_LOGOUT becomes DO_LOGOUT_STORAGE, DO_LOGOUT_REMOVE_COOKIES and
     * DO_LOGOUT_NETWORK. No string in this list also appears in originalEventList, so a name
     * tested against both lists is found in at most one.
     */
    val complexEventList =
            listOf(
                    DO_LOGOUT_STORAGE,
                    DO_LOGOUT_REMOVE_COOKIES,
                    DO_LOGOUT_NETWORK,
                    INIT_ATTRIBUTION_STORAGE,
                    SHOW_RESET_PASSWORD_WEBVIEW,
                    STORE_UD_FOR_ATTRIBUTION_ATTRIBUTION,
                    NAE_LOG_REG_SUCCESS_ATTRIBUTION,
                    PROCESS_DEEP_LINK_APPUPGRADE,
                    PROCESS_DEEP_LINK_NETWORK,
                    PROCESS_DEEP_LINK_ROUTING,
                    PROCESS_DEEP_LINK_DONE,
                    PROCESS_DEEP_LINK_NETWORK_SUCCESS,
                    LOAD_SO_STORAGE_RESPONSE,
                    LOAD_SO_DOWNLOAD_RESPONSE,
                    LOAD_SO_UNZIP,
                    LOAD_SO_LOADED,
                    LOAD_SO_IN_PROGRESS,
                    SWITCH_MEC_TO_RC_ANALYTIC,
                    SWITCH_MEC_TO_RC_LIMIT,
                    SWITCH_MEC_TO_RC_COUNT,
                    SWITCH_MEC_TO_RC_INTERNAL,
                    PROCESS_DEEP_LINK_NETWORK_SUCCESS,
                    START_DOWNLOAD_PERMISSION,
                    START_DOWNLOAD_SUCCESS,
                    PERMISSION_NOTIFICAITON_RESPONSE_WOSETTINGS,
                    PERMISSION_NOTIFICAITON_RESPONSE,
                    START_DOWNLOAD_INSTALL_PERMISSION,
                    DECIDE_SWITCH_STORAGE_RESPONSE,
                    CHECK_PERMISSION_STORAGE,
                    CHECK_PERMISSION_LOCATION,
                    ASKED_PERMISSION,
                    FCM_TOKEN,
                    REMOVE_LOGGED_IN_DATA_NETWORK, ANALYTICS_COMPLEX_EVENT,
                    LOAD_POKER_UNZIP,
                    START_POKER_SPLASH_DOWNLOAD_SUCCESS,
                    START_POKER_ASSET_DOWNLOAD_SUCCESS,
                    LOAD_LUDO_UNZIP,
                    START_LUDO_ASSET_DOWNLOAD_SUCCESS,
                    START_SNL_ASSET_DOWNLOAD_SUCCESS,
                    DYNAMIC_ASSET_DOWNLOAD_SUCCESS,
                    LOCATION_AUTO_FETCHED,
                    OPEN_USAGE_ACCESS_SETTINGS_PAGE_ON_RESULT,
                    CHECK_USAGE_ACCESS_PERM_STATUS_INTERNAL,
                    FETCH_APP_USAGE_DATA_PERM_STATUS,
                    DOWNLOAD_SPLASH_IMG_STORAGE_RESPONSE,
                    DOWNLOAD_SPLASH_IMG_COMPRESS,
                    UNITY_WEBVIEW_RESPONSE
            )
    /**
     * Holds the base names, such as DO_LOGOUT, LOAD_SO and PROCESS_DEEP_LINK, whose suffixed forms
     * sit in complexEventList. listOf returns a read-only List, so neither list can be changed
     * through this reference once the object is initialised.
     */
    val originalEventList =
            listOf(
                    DO_LOGOUT,
                    SHOW_APP_RATINGS_DIALOG,
                    ADD_CASH_SUCCESS,
                    INIT_ATTRIBUTION,
                    SWITCH_MEC_TO_RC,
                    STORE_UD_FOR_ATTRIBUTION,
                    NAE_LOG_REG_SUCCESS,
                    SHOW_NOTIFICATION_PERMISSION_POPUP,
                    PROCESS_DEEP_LINK,
                    LOAD_SO,
                    HANDLE_DEEPLINK,
                    MEC_HANDLE_DEEPLINK,
                    START_DOWNLOAD,
                    RUNTIMEDATA_EVENT,
                    DECIDE_SWITCH,
                    INIT_ZK_N_LOAD_SO,
                    CHECK_PERMISSION,
                    REMOVE_LOGGED_IN_DATA,
                    FIRE_FIREBASE_ANALYTICS,
                    APPS_FLYER_EVENT,
                    CHECK_LOGIN_DATA,
                    RESTART_APP,
                    GET_NAE_DATA,
                    GET_ASSETS_DOWNLOAD_STATUS,
                    LAUNCH_SNL_GAME,
                    VENDOR_JOURNEY_ACK,
                    LAUNCH_POKER_GAME,
                    LAUNCH_LUDO_GAME,
                    SECURITY_VALIDATION,
                    OPEN_DEVELOPER_OPTIONS_SETTINGS,
                    UPDATE_ACTIVE_TABLES,
                    OPEN_ACCESSIBILITY_SETTINGS,
                    PARSE_COOKIES,
                    BASE_URL,
                    START_UNITY_ASSETS_DOWNLOAD,
                    SNL_PERMISSIONS,
                    GET_NUM_OF_GAME_APPLICATIONS,
                    SNL_LAT_LNG,
                    UPDATE_GAME_STATE,
                    GET_LAUNCH_DATA,
                    GO_BACK_TO_LOBBY,
                    LAUNCH_SNL_GAME,
                    GET_NATIVE_GAME_IDENTIFIER,
                    SET_LAUNCH_DATA,
                    LAUNCH_CARROM,
                    GET_CONFIG_DATA,
                    LOG,
                    FETCH_NOTIFICATION_PERMISSION_STATUS,
                    DOWNTIME,
                    RN_CREATE_WEBVIEW,
                    SET_STATUS_BAR_COLOR,
                    INITIALIZE_TRUE_CALLER_EVENT,
                    IS_TRUE_CALLER_USABLE_EVENT,
                    START_TRUE_CALLER_LOGIN,
                    ADD_ASSETS_TO_DOWNLOAD_QUEUE,
                    CLEAN_LEGO_CACHE,
                    DELETE_ASSETS_OVER_TTL,
                    SWITCH_TO_RC_FROM_POKER,
                    DECIDE_GAME_AND_LAUNCH_LOBBY,
                    MEC_POKER_SWITCH,
                    LAUNCH_RC_JOURNEY,

                    LAUNCH_PACKAGE,
                    SET_NAV_BAR_COLOR,
                    RN_CALLBACK_LOADED,
                    CHECK_USAGE_ACCESS_PERM_STATUS,
                    OPEN_USAGE_ACCESS_SETTINGS_PAGE,
                    FETCH_APP_USAGE_DATA,
                    FETCH_FILES_DIR,
                    GET_DEVICE_ARCH,
                    INSTALL_DOWNLOADED_APK,
                    SHOW_RESET_PASSWORD,
                    DOWNLOAD_SPLASH_IMG
            )


    /**
     * Although SNL_PERMISSIONS carries only "PERMISSION", that word also begins the two
     * PERMISSION_NOTIFICAITON values below, so a prefix match on "PERMISSION" would catch all
     * three.
     */
    const val SNL_PERMISSIONS = "PERMISSION"


    /**
     * NOTIFICAITON is written this way in both the names and the values, so any code exchanging
     * these events must use exactly this text.
     */
    const val PERMISSION_NOTIFICAITON_RESPONSE_WOSETTINGS = "PERMISSION_NOTIFICAITON_RESPONSE_WOSETTINGS"
    const val PERMISSION_NOTIFICAITON_RESPONSE = "PERMISSION_NOTIFICAITON_RESPONSE"

    /**
     * The value is mixed case, "check_Permission_Storage", unlike its neighbour
     * CHECK_PERMISSION_LOCATION, and CHECK_PERMISSION itself is "checkPermission"; Kotlin's == is
     * case-sensitive, so these count as three different strings.
     */
    const val CHECK_PERMISSION_STORAGE = "check_Permission_Storage"
    const val CHECK_PERMISSION_LOCATION = "CHECK_PERMISSION_LOCATION"

    // Download Tasks for Assets
    const val ADD_ASSETS_TO_DOWNLOAD_QUEUE = "ADD_ASSETS_TO_DOWNLOAD_QUEUE"
    const val CLEAN_LEGO_CACHE = "CLEAN_LEGO_CACHE"
    const val DELETE_ASSETS_OVER_TTL = "DELETE_ASSETS_OVER_TTL"

    // True caller complex event
    const val INITIALIZE_TRUE_CALLER_EVENT = "INITIALIZE_TRUE_CALLER_EVENT"
    const val IS_TRUE_CALLER_USABLE_EVENT = "IS_TRUE_CALLER_USABLE_EVENT" // check if true caller usable or not?
    const val START_TRUE_CALLER_LOGIN = "START_TRUE_CALLER_LOGIN"

    /**
     * LOAD_SO carries "LOAD_SO_FILE", while its step values below, LOAD_SO_STORAGE_RESPONSE and
     * the rest, start with "LOAD_SO_" followed by the step name, not with this value.
     */
    const val LOAD_SO = "LOAD_SO_FILE"

    const val DECIDE_SWITCH = "DECIDE_SWITCH"
    const val START_DOWNLOAD = "START_DOWNLOAD"
    const val START_DOWNLOAD_PERMISSION = "START_DOWNLOAD_PERMISSION"
    const val INSTALL_DOWNLOADED_APK = "INSTALL_DOWNLOADED_APK"
    const val START_DOWNLOAD_INSTALL_PERMISSION = "START_DOWNLOAD_INSTALL_PERMISSION"
    const val START_DOWNLOAD_SUCCESS = "START_DOWNLOAD_SUCCESS"
    const val SET_NAV_BAR_COLOR = "SET_NAV_BAR_COLOR"
    const val SET_STATUS_BAR_COLOR = "SET_STATUS_BAR_COLOR"


    const val SHOW_RESET_PASSWORD = "SHOW_RESET_PASSWORD"
    const val SHOW_RESET_PASSWORD_WEBVIEW = "SHOW_RESET_PASSWORD_WEBVIEW"

    const val FCM_TOKEN = "FCM_TOKEN"
    const val VENDOR_JOURNEY_ACK = "VENDOR_JOURNEY_ACK"
    const val DO_LOGOUT = "DO_LOGOUT"
    const val DO_LOGOUT_STORAGE = "DO_LOGOUT_STORAGE"
    const val DO_LOGOUT_REMOVE_COOKIES = "DO_LOGOUT_REMOVE_COOKIES"
    const val DO_LOGOUT_NETWORK = "DO_LOGOUT_NETWORK"
    const val RESTART_APP = "RESTART_APP"

    const val RUNTIMEDATA_EVENT = "RUNTIMEDATA_EVENT"

    const val REMOVE_LOGGED_IN_DATA = "REMOVE_LOGGED_IN_DATA"
    const val REMOVE_LOGGED_IN_DATA_NETWORK = "REMOVE_LOGGED_IN_DATA_NETWORK"
    const val CHECK_LOGIN_DATA = "CHECK_LOGIN_DATA"
    const val DECIDE_SWITCH_STORAGE_RESPONSE = "DECIDE_SWITCH_STORAGE_RESPONSE"
    const val SWITCH_TO_RC_FROM_POKER = "SWITCH_TO_RC_FROM_POKER"
    const val LAUNCH_RC_JOURNEY = "LAUNCH_RC_JOURNEY"
    const val LAUNCH_PACKAGE = "LAUNCH_PACKAGE"
    /**
     * Among the entries of complexEventList, this is the one value in camel case, "askPermission",
     * and its name says ASKED where the text says ask.
     */
    const val ASKED_PERMISSION = "askPermission"

    const val APPS_FLYER_EVENT = "APPS_FLYER_EVENT"
    const val FIRE_FIREBASE_ANALYTICS = "FIRE_FIREBASE_ANALYTICS"

    const val INIT_ATTRIBUTION = "INIT_ATTRIBUTION"
    const val INIT_ATTRIBUTION_STORAGE = "INIT_ATTRIBUTION_STORAGE"
    /**
     * The names shorten words that the values spell out: UD becomes USER_DATA here, and LOG
     * becomes LOGIN in NAE_LOG_REG_SUCCESS and its _ATTRIBUTION variant.
     */
    const val STORE_UD_FOR_ATTRIBUTION = "STORE_USER_DATA_FOR_ATTRIBUTION"
    const val STORE_UD_FOR_ATTRIBUTION_ATTRIBUTION = "STORE_USER_DATA_FOR_ATTRIBUTION_ATTRIBUTION"
    const val NAE_LOG_REG_SUCCESS = "NAE_LOGIN_REG_SUCCESS"
    const val NAE_LOG_REG_SUCCESS_ATTRIBUTION = "NAE_LOGIN_REG_SUCCESS_ATTRIBUTION"
    /**
     * SWITCH_MEC_TO_RC and SWITCH_MEC_TO_RC_INTERNAL carry "SWITCH_TO_RC_APP" texts, while the
     * ANALYTIC, COUNT and LIMIT variants keep "SWITCH_MEC_TO_RC_" in their values, so the variants
     * do not share one value prefix.
     */
    const val SWITCH_MEC_TO_RC = "SWITCH_TO_RC_APP"
    const val SWITCH_MEC_TO_RC_ANALYTIC = "SWITCH_MEC_TO_RC_ANALYTIC"
    const val SWITCH_MEC_TO_RC_COUNT = "SWITCH_MEC_TO_RC_COUNT"
    const val SWITCH_MEC_TO_RC_LIMIT = "SWITCH_MEC_TO_RC_LIMIT"
    const val SWITCH_MEC_TO_RC_INTERNAL = "SWITCH_TO_RC_APP_INTERNAL"
    /**
     * Named RN_CREATE_WEBVIEW, but its text is "UNITY_CREATE_WEBVIEW", which matches the wording
     * of UNITY_WEBVIEW_RESPONSE; this one is in originalEventList, while the response is in
     * complexEventList.
     */
    const val RN_CREATE_WEBVIEW = "UNITY_CREATE_WEBVIEW"
    const val UNITY_WEBVIEW_RESPONSE = "UNITY_WEBVIEW_RESPONSE"
    const val BASE_URL = "BASE_URL"

    const val DOWNLOAD_SPLASH_IMG = "DOWNLOAD_SPLASH_IMG"
    const val DOWNLOAD_SPLASH_IMG_STORAGE_RESPONSE = "DOWNLOAD_SPLASH_IMG_STORAGE_RESPONSE"
    const val DOWNLOAD_SPLASH_IMG_COMPRESS = "DOWNLOAD_SPLASH_IMG_COMPRESS"

    const val PROCESS_DEEP_LINK = "PROCESS_DEEP_LINK"
    const val PROCESS_DEEP_LINK_APPUPGRADE = "PROCESS_DEEP_LINK_APPUPGRADE"
    const val PROCESS_DEEP_LINK_DONE = "PROCESS_DEEP_LINK_DONE"
    const val PROCESS_DEEP_LINK_NETWORK = "PROCESS_DEEP_LINK_NETWORK"
    const val PROCESS_DEEP_LINK_ROUTING = "PROCESS_DEEP_LINK_ROUTING"
    const val PROCESS_DEEP_LINK_NETWORK_SUCCESS = "PROCESS_DEEP_LINK_NETWORK_SUCCESS"

    /**
     * HANDLE_DEEPLINK carries "handleDeeplink", whereas MEC_HANDLE_DEEPLINK carries
     * "HANDLE_DEEPLINK", so the text of one equals the name of the other; both are listed in
     * originalEventList as separate entries.
     */
    const val HANDLE_DEEPLINK = "handleDeeplink"
    const val GET_NATIVE_GAME_IDENTIFIER = "getGameIdentifier"
    const val MEC_HANDLE_DEEPLINK = "HANDLE_DEEPLINK"
    /**
     * The value is just "RN_LOADED", shorter than the constant name.
     */
    const val RN_CALLBACK_LOADED = "RN_LOADED"

    const val DOWNTIME = "DOWNTIME"
    // POKER
    const val MEC_POKER_SWITCH = "MEC_POKER_SWITCH"
    /**
     * Both values mix case inside, "LAUNCH_Poker_GAME" and "LAUNCH_Ludo_GAME", whereas
     * LAUNCH_SNL_GAME further down is all upper case.
     */
    const val LAUNCH_POKER_GAME = "LAUNCH_Poker_GAME"
    const val LAUNCH_LUDO_GAME = "LAUNCH_Ludo_GAME"
    const val SECURITY_VALIDATION = "SECURITY_VALIDATION"
    const val OPEN_DEVELOPER_OPTIONS_SETTINGS = "OPEN_DEVELOPER_OPTIONS_SETTINGS"
    const val PARSE_COOKIES = "PARSE_COOKIES"
    const val START_UNITY_ASSETS_DOWNLOAD = "START_UNITY_ASSETS_DOWNLOAD"
    const val SEND_DEVICE_BOT_INFORMATION_TO_CLICK_STREAM = "SEND_DEVICE_BOT_INFORMATION_TO_CLICK_STREAM"

    const val LOAD_SO_STORAGE_RESPONSE = "LOAD_SO_STORAGE_RESPONSE"
    const val LOAD_SO_DOWNLOAD_RESPONSE = "LOAD_SO_DOWNLOAD_RESPONSE"
    const val LOAD_SO_UNZIP = "LOAD_SO_UNZIP"

    const val LOAD_SO_LOADED = "LOAD_SO_LOADED"
    const val LOAD_SO_IN_PROGRESS = "LOAD_SO_IN_PROGRESS"
    const val LOAD_SO_COMPLETE = "LOAD_SO_COMPLETE"
    /**
     * SNL_LAT_LNG carries "GET_LAT_LONG", spelling LONG where the name says LNG.
     */
    const val SNL_LAT_LNG = "GET_LAT_LONG"
    const val LAUNCH_SNL_GAME = "LAUNCH_SNL_GAME"
    const val GET_LAUNCH_DATA = "GET_LAUNCH_DATA"
    const val UPDATE_GAME_STATE = "UPDATE_GAME_STATE"
    const val GET_NUM_OF_GAME_APPLICATIONS = "GET_NUM_OF_GAME_APPLICATIONS"
    /**
     * LOG's value is the lower-case "log", so an upper-case "LOG" would not equal it.
     */
    const val LOG = "log"
    /**
     * The value is written "GO_BACK_TO_LOOBBY", which is not the constant's name, so refer to the
     * constant instead of retyping the text.
     */
    const val GO_BACK_TO_LOBBY = "GO_BACK_TO_LOOBBY"
    const val UPDATE_ACTIVE_TABLES = "UPDATE_ACTIVE_TABLES"

    const val DECIDE_GAME_AND_LAUNCH_LOBBY = "DECIDE_GAME_AND_LAUNCH_LOBBY"
    const val UPDATE_ACTIVE_TABLES_DYNAMIC_POKER = "UPDATE_ACTIVE_TABLES_DYNAMIC_POKER"

    const val ANALYTICS_COMPLEX_EVENT = "ANALYTICS_COMPLEX_EVENT"

    const val START_POKER_SPLASH_DOWNLOAD_SUCCESS = "START_POKER_SPLASH_DOWNLOAD_SUCCESS"
    const val START_POKER_ASSET_DOWNLOAD_SUCCESS = "START_POKER_ASSET_DOWNLOAD_SUCCESS"

    const val START_LUDO_ASSET_DOWNLOAD_SUCCESS = "START_LUDO_ASSET_DOWNLOAD_SUCCESS"
    const val GET_ASSETS_DOWNLOAD_STATUS = "GET_ASSETS_DOWNLOAD_STATUS"

    /**
     * Both unzip values appear in complexEventList, though no LOAD_POKER or LOAD_LUDO base name
     * appears in either list.
     */
    const val LOAD_POKER_UNZIP = "LOAD_POKER_UNZIP"
    const val LOAD_LUDO_UNZIP = "LOAD_LUDO_UNZIP"

    /**
     * SHOW_APP_RATINGS_DIALOG carries "PLAYSTORE_RATING_DIALOG_POPUP", and its _DONE variant
     * appends _DONE to that value rather than to the constant name.
     */
    const val SHOW_APP_RATINGS_DIALOG = "PLAYSTORE_RATING_DIALOG_POPUP"
    const val SHOW_APP_RATINGS_DIALOG_DONE = "PLAYSTORE_RATING_DIALOG_POPUP_DONE"
    const val START_SNL_ASSET_DOWNLOAD_SUCCESS = "START_SNL_ASSET_DOWNLOAD_SUCCESS"

    const val DYNAMIC_ASSET_DOWNLOAD_SUCCESS = "DYNAMIC_ASSET_DOWNLOAD_SUCCESS"
    const val CHECK_PERMISSION = "checkPermission"
    const val GET_DEVICE_ARCH = "GET_DEVICE_ARCH"
    const val ADD_CASH_SUCCESS = "ADD_CASH_SUCCESS"
    const val INIT_ZK_N_LOAD_SO = "INIT_ZK_N_LOAD_SO"
    /**
     * SET_LAUNCH_DATA carries "checkAndLoadSoFile", a text sharing no word with its name, and it
     * differs from LOAD_SO's "LOAD_SO_FILE" in case and separators.
     */
    const val SET_LAUNCH_DATA = "checkAndLoadSoFile"
    /**
     * The values of LAUNCH_CARROM and GET_CONFIG_DATA are camel case, like
     * GET_NATIVE_GAME_IDENTIFIER's "getGameIdentifier", and unlike most values in
     * originalEventList.
     */
    const val LAUNCH_CARROM = "launchCarrom"
    const val GET_CONFIG_DATA = "getConfigData"
    const val GET_NAE_DATA = "GET_NAE_DATA"
    const val SHOW_NOTIFICATION_PERMISSION_POPUP = "SHOW_NOTIFICATION_PERMISSION_POPUP"
    const val FETCH_NOTIFICATION_PERMISSION_STATUS = "FETCH_NOTIFICATION_PERMISSION_STATUS"
    const val LOCATION_AUTO_FETCHED = "LOCATION_AUTO_FETCHED"

    // Usage access and accessibility settings
    const val OPEN_USAGE_ACCESS_SETTINGS_PAGE_ON_RESULT = "OPEN_USAGE_ACCESS_SETTINGS_PAGE_ON_RESULT"
    /**
     * The _ON_RESULT, _INTERNAL and _PERM_STATUS step names are in complexEventList, while the
     * plain OPEN_USAGE_ACCESS_SETTINGS_PAGE, CHECK_USAGE_ACCESS_PERM_STATUS and
     * FETCH_APP_USAGE_DATA are in originalEventList.
     */
    const val CHECK_USAGE_ACCESS_PERM_STATUS_INTERNAL = "CHECK_USAGE_ACCESS_PERM_STATUS_INTERNAL"
    const val OPEN_USAGE_ACCESS_SETTINGS_PAGE = "OPEN_USAGE_ACCESS_SETTINGS_PAGE"
    const val CHECK_USAGE_ACCESS_PERM_STATUS = "CHECK_USAGE_ACCESS_PERM_STATUS"
    const val FETCH_APP_USAGE_DATA_PERM_STATUS = "FETCH_APP_USAGE_DATA_PERM_STATUS"
    const val FETCH_APP_USAGE_DATA = "FETCH_APP_USAGE_DATA"
    const val OPEN_ACCESSIBILITY_SETTINGS = "OPEN_ACCESSIBILITY_SETTINGS"
    /**
     * FETCH_FILES_DIR is listed in originalEventList and has no suffixed form in complexEventList.
     */
    const val FETCH_FILES_DIR = "FETCH_FILES_DIR"
}
