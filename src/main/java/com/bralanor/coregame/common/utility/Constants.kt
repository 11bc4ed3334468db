/*
 * Holds the app's string keys, numeric codes and default values as compile-time constants, grouped
 * into nested objects by topic: extras and bundle keys, runtime session variables, preference
 * files and keys, web-view bridge messages, attribution, permissions, analytics events, socket
 * callbacks, performance traces, configuration keys and game identifiers. Nothing here holds state
 * or runs code; every member is a const val, so the compiler copies each value into the code that
 * uses it, and a changed value only reaches callers once they are rebuilt. Several names in
 * different groups carry the same string, and a few differ only in letter case. Lookups by key
 * compare strings exactly, so such pairs reach the same entry or different entries accordingly.
 */
package com.bralanor.coregame.common.utility

/**
 * Serves only as a namespace, reached as Constants.Group.NAME. No group has an init block or a
 * mutable field, and const values are inlined at each use, so reading a member does no work at run
 * time.
 */
object Constants {

	/**
	 * Mixes keys for extras and stored values, event names, file names, numeric defaults and tags.
	 * Some values repeat entries in other groups: LOGGED_IN_ONCE matches
	 * SPConstants.LOGGED_IN_ONCE, FILE_NAME_UNITY_LIB and BRANCH_SHARED_PREFERENCE match their
	 * SPConstants namesakes, and DATA_KEY matches WebViews.DATA_KEY. Changing one of a pair alone
	 * makes the two names point at different entries.
	 */
	object Common {
		const val LANDSCAPE = "landscape"
		const val PORTRAIT = "portrait"
		const val IMAGE_NAME = "imgName"
		const val TEMP_IMAGE_NAME = "tempImgName"
		const val DOWNLOAD_STATUS_UNITY_SO = "DOWNLOAD_STATUS_UNITY_SO"
		const val LAUNCH_PS_INSTALL_PAGE = "launch_ps_install_page"
		const val IS_COMING_BACK_FROM_SETTING_PAGE = "IS_COMING_BACK_FROM_SETTING_PAGE"
		const val IS_REDIRECTED = "IS_REDIRECTED"
		const val DYNAMIC_UNITY_MODULE = "DYNAMIC_UNITY_MODULE"
		const val REVERIE_NAME = "reverie"
		/**
		 * An Int, not a String like REVERIE_NAME above. Its value 2 equals
		 * GameIdentifierConstants.CARROM, so a bare Int cannot show which set it came from;
		 * compare it against the named constant, not the literal.
		 */
		const val REVERIE = 2
		const val RUMMY_CHANNEL_NAME = "RummyCircle"
		const val MEC_CHANNEL_NAME = "My11Circle"
		const val POKER_CHANNEL_NAME = "PokerCircle"
		/**
		 * Same string as RunTimeVars.CHANNEL_ID, so either name reads or writes the same entry in
		 * any map keyed by it.
		 */
		const val CHANNEL_ID_KEY = "channelId"
		const val NOT_NEEDED = "NOT_NEEDED"
		const val FT_PRIMARY = "ftprimary"
		const val ADDCASH_PERM_ACTIVITY_ACTION_LAUNCHADDCASH = "launchAddCash"
		const val ADDCASH_PERM_ACTIVITY_ACTION_GPS_RESPONSE = "ADDCASH_PERM_ACTIVITY_ACTION_GPS_RESPONSE"
		const val ADDCASH_PERM_ACTIVITY_ACTION_KEY = "action"
		const val ADDCASH_PERM_ACTIVITY_ACTION_FINISH = "finish"
		const val METADATA = "metadata"
		const val UPGRADE_DIALOG = "UPGRADE_DIALOG"
		const val METADATA_SPLASH_CLOSE_UPGRADE_DIALOG = "CLOSE_UPGRADE_DIALOG"
		const val METADATA_SPLASH_DECIDE_NAVIGATION = "METADATA_SPLASH_DECIDE_NAVIGATION"
		const val DATA_FROM_PC = "DATA_FROM_PC"
		const val DATA_FROM_CARROM = "DATA_FROM_CARROM"
		const val TO_UNZIP = "TO_UNZIP"
		const val METADATA_EXTRA = "metadata_extra"
		const val GOOGLE_ADV_ID = "google_adv_id"
		const val IS_GOOGLE_ADV_ID_CHANGED = "is_google_adv_id_changed"
		/**
		 * Works out to 24 × 60 × 60 × 1000 = 86,400,000, which fits in Int because no factor has
		 * an L suffix. An Int product would overflow past about 24.8 days (2,147,483,647 ms), so a
		 * longer window needs Long arithmetic.
		 */
		const val DEFAULT_SHARED_LOGIN_VALIDITY = 24*60*60*1000 //24Hrs
		const val CARROM_GAME_TYPE = "carrom"
		const val EVENT_SPLASH_NAME = "splash"
		const val EVENT_NO_PS_UPDATE_AVAILABLE = "noUpdateAvailable"
		const val EVENT_SPLASH_DECIDE_USER_NAVIGATION_NAME = "splash_user_navigation"
		const val NOTIFICATION_ID = "NOTIFICATION_ID"
		const val GCM_ID = "gcmId"
		const val KYC_INITIATION_POINT = "kycInitiationPoint"
		/**
		 * The ISO 4217 code for the Indian rupee; RunTimeVars.CURRENCY_INR holds the same three
		 * letters.
		 */
		const val CURRENCY = "INR"
		const val FCM_TOKEN_KEY = "fcmToken"
		const val FCM = "fcm"
		const val LOGIN_DATA = "value"
		const val PKG_NAME = "package_name"
		const val ORIENTATION = "orientation"
		const val GAME_ID = "GAME_ID"
		/**
		 * Starts with a capital I, while RunTimeVars.IS_POKER_CALL is "isPokerCall"; keys are
		 * case-sensitive, so the two never match each other.
		 */
		const val IS_POKER_CALL = "IsPokerCall"
		const val CALLBACK_ID = "callbackId"
		const val APP_LAUNCH_DEEP_LINK_DATA_KEY = "deepLinkData"
		const val SUCCESS = "SUCCESS"
		const val SOURCE  = "source"
		const val ASSET_DOWNLOADING_MANAGER = "asset_downloading_manager"
		/**
		 * The L on the last factor makes the product Long: 2 × 60 × 60 gives the Int 7,200, and ×
		 * 1000L gives 7,200,000 ms. ZKKeys.INTERVAL_BETWEEN_LOCATION_FETCH_IN_MINUTES names a key
		 * whose text says minutes; 120 minutes × 60,000 gives the same 7,200,000.
		 */
		const val DEFAULT_LOCATION_FETCH_INTERVAL_MILLISECONDS = 2 * 60 * 60 * 1000L//2hours
		const val DOWNLOADER = "downloader"
		const val DOWNLOAD = "download"
		const val RESULT = "result"
		const val IS_SUCCESS = "isSuccess"
		const val FILE_DEST = "fileDest"
		const val FILE_SOURCE = "fileSource"
		const val DATA_KEY = "data"
		/**
		 * Same text as SPConstants.LOGGED_IN_ONCE, while SPConstants.USER_SHARED_PREF holds the
		 * different string "sprefLoggedInOnce"; keep the two apart.
		 */
		const val LOGGED_IN_ONCE = "spref_key_LoggedInOnce"
		const val SNL_ERROR = "SNL_ERROR"
		const val ORIGINAL_CALLBACKINFO = "originalCallbackInfo"
		const val USER_LOGIN_ID = "user_login_id"
		const val CAMPAIGN_INFO = "campaignInfo"
		const val REQUEST_ARRAY = "requestArray"
		const val PROFILE_PLO_ANALYTICS_METADATA = "profilePLOAnalyticsMetadata"
		const val SEND_REG_ID_END_POINT = "sendRegId"
		const val RUMMY_CIRCLE_FCM_UNIQUE_ID = "rummy_circle_gcm_unique_id"
		const val START_UNITY_ASSETS_DOWNLOAD = "START_UNITY_ASSETS_DOWNLOAD"
		const val UNITY_ASSET_DOWNLOAD_CONFIG = "UNITY_ASSET_DOWNLOAD_CONFIG"
		const val PC_CONFIG = "PC_CONFIG"
		const val PC_UNITY_ASSETS_DOWNLOAD = "PC_UNITY_ASSETS_DOWNLOAD"
		const val PC_REACT_NATIVE_BRIDGE = "PCReactNativeBridge"
		const val ASSET_RETRY_POLICY = "ASSET_RETRY_POLICY"
		const val UNITY_ASSET_DOWNLOAD_RETRY_POLICY = "UNITY_ASSET_DOWNLOAD_RETRY_POLICY"
		const val START_POKER_ASSET_DOWNLOAD_SUCCESS = "START_POKER_ASSET_DOWNLOAD_SUCCESS"
		const val START_LUDO_ASSET_DOWNLOAD_SUCCESS = "START_LUDO_ASSET_DOWNLOAD_SUCCESS"
		const val START_SNL_ASSET_DOWNLOAD_SUCCESS = "START_SNL_ASSET_DOWNLOAD_SUCCESS"
		const val PAYLOAD_INFO = "PAYLOAD_INFO"
		const val DOWNLOAD_PAYLOAD = "downloadPayload"
		/**
		 * Paired with UNITY_TYPE below as two distinct tags; a value compared against both lands
		 * on at most one.
		 */
		const val RN_TYPE = "rn_native_callback"
		const val UNITY_TYPE = "unity_native_callback"
		const val REACT_NATIVE_DOWNLOAD_ASSETS_BRIDGE= "REACTNATIVEDOWNLOADASSETSBRIDGE"
		const val PC_SECURITY_VALIDATION = "PC_SECURITY_VALIDATION"
		const val ASSET_FILES_DATA = "asset_files_data"
		const val ASSET_CODE_VERSION = "asset_code_version"
		const val UTM_PARAMS = "utmParams"
		const val BOT_CONFIG_DATA = "BOT_CONFIG_DATA"
		const val BOT_CONFIG_HASHMAP = "BOT_CONFIG_HASHMAP"
		/**
		 * Three distinct Ints, 0 to 2, so a when over them needs an else branch for any other Int.
		 */
		const val SCALE_RIGHT_LEFT = 0
		const val SCALE_BOTTOM_TOP = 1
		const val SCALE_LEFT_RIGHT_CENTER = 2
		const val CONFIG_DATA = "config_data"
		const val DOWNLOAD_ID = "downloadId"
		const val DYNAMIC_ASSET_DOWNLOAD_SUCCESS = "DYNAMIC_ASSET_DOWNLOAD_SUCCESS"
		/**
		 * Same string as SPConstants.BRANCH_SHARED_PREFERENCE, so both names open the same
		 * preference store.
		 */
		const val BRANCH_SHARED_PREFERENCE = "com.rummycircle.branch.preference"
		const val WHATSAPP_CHAT_BOT_URL_DEFAULT = "https://wa.me/910000000000"
		/**
		 * Unlike the entry above, this is a bare page name with no scheme or host. The DEFAULT
		 * suffix pairs both with ZKKeys.WHATSAPP_CHAT_BOT_URL and ZKKeys.HAPTIK_CHAT_BOT_URL.
		 */
		const val HAPTIK_CHAT_BOT_URL_DEFAULT = "chat-with-us.html"
		/**
		 * Passed to System.loadLibrary, Android maps "unity" to the file libunity.so, so the lib
		 * prefix and .so extension are left out here.
		 */
		const val SO_LOADER_NAME_UNITY_LIB = "unity"
		const val FILE_NAME_UNITY_LIB = "unity_lib"
		/**
		 * Begins with a slash, so plain concatenation onto a directory string gives a full path,
		 * e.g. dir + this value gives dir/libunity.zip without a separator step.
		 */
		const val LOCAL_FILE_NAME_UNITY_LIB = "/libunity.zip"
		const val DOWNLOAD_APK_NAME_RUMMY = "MobileRummy.apk"
		/**
		 * The two flavor names further down begin with this same text, so startsWith("tpg")
		 * matches all three while an equality test matches only one.
		 */
		const val PRODUCT_FLAVOR_TPG = "tpg"
		const val ZK_CONFIG_KEY = "zkConfig"
		const val DYNAMIC_RN_MODULE = "DYNAMIC_RN_MODULE"
		const val PRODUCT_FLAVOR_TPG_POKER = "tpg_poker"
		const val PRODUCT_FLAVOR_TPG_LUDO = "tpg_ludo"
		/**
		 * Ends with an underscore, so it reads as a prefix: appending an id, as in value + "3",
		 * gives "rn_download_image_3".
		 */
		const val RN_DOWNLOAD_IMAGE = "rn_download_image_"
	}

	/**
	 * Groups event names with Int channel ids. The Ints cannot be compared directly against the
	 * String ids in AttributionConstants.
	 */
	object PokerConstants{
		const val POKER_AUTH_ERROR = "POKER_AUTH_ERROR"
		const val POKER_APP_CLOSED = "POKER_APP_CLOSED"
		const val POKER_APP_CRASHED = "POKER_APP_CRASHED"
		const val ANDROID_OS_INCOMPATIBLE = "ANDROID_OS_INCOMPATIBLE"
		const val POKER_CHANNEL_ID_FROM_MEC = 2004003
		/**
		 * The Int 4003. AttributionConstants.POKER_CHANNEL_ID holds the String "4003", and Kotlin
		 * rejects == between Int and String at compile time, so convert one side first, e.g.
		 * 4003.toString().
		 */
		const val POKER_CHANNEL_ID = 4003
		const val POKER_CHANNEL_ID_FROM_RC = 3004003
		const val RESUME_MEC_LOBBY = "RESUME_MEC_LOBBY"
		const val POKER_WEBVIEW_REQUEST = "POKER_WEBVIEW_REQUEST"
		const val POKER_BI_EVENT = "POKER_BI_EVENT"
		const val LAUNCH_VENDOR_JOURNEYS = "LAUNCH_VENDOR_JOURNEYS"
		const val VENDOR_CRASH_ALERT = "VENDOR_CRASH_ALERT"
		const val LAUNCH_VENDOR_WEBVIEW_JOURNEYS = "LAUNCH_VENDOR_WEBVIEW_JOURNEYS"
		const val VENDOR_PAYLOAD = "VENDOR_PAYLOAD"
	}

	object LudoConstants {
		const val LUDO_DOWNLOAD_PROGRESS_RESPONSE = "LUDO_DOWNLOAD_PROGRESS_RESPONSE"
		const val LUDO_EXIT_CODE = "LUDO_EXIT_CODE"
		const val LUDO_GT_EVENT = "LUDO_GT_EVENT"
	}

	/**
	 * Mostly key names for runtime and session values, in mixed naming styles (camelCase,
	 * UPPER_CASE and lowercase constant names). A few entries are values rather than keys:
	 * CURRENCY_INR, USER_AGENT_DEFAULT, DEFAULT_REMINDER_INTERVAL, DEFAULT_REMINDER_COUNT and
	 * upgradeTitleDefault.
	 */
	object RunTimeVars {
		const val USER_ID = "userId"
		const val USER_SESSION_VARS = "userSessionVars"
		const val CHANNEL_ID = "channelId"
		const val ERROR_CODE = "errorCode"
		const val SESSION_ID = "sessionId"
		const val APP_TOGGLE_COUNT = "appToggleCount"
		const val IS_COMING_FROM_SWITCH = "isComingFromSwitch"
		const val CURRENCY_INR = "INR"
		/**
		 * Same string as isDownloadInProgress further down, so both names reach the same entry.
		 */
		const val IS_DOWNLOAD_IN_PROGRESS = "isDownloadInProgress"
		const val FIRST_LOGIN = "firstLogin"
		const val TOAST = "toast"
		const val METADATA = "metadata"
		const val ADD_CASH_SOURCE = "source"
		const val ATTRIBUTION_URL = "ATTRIBUTION_URL"
		const val IS_CASH_PLAYER = "isCashPlayer"
		const val IS_ATTRIBUTION_SENT = "isAttributionSent"
		const val IS_INSTALLMENT = "isInstallment"
		const val IS_POKER_CALL = "isPokerCall"
		const val IS_POKER = "isPoker"
		const val IS_POKER_MAIN_APPLICATION = "isPokerMainApplication"
		const val IS_POKER_ACTIVE_APPLICATION = "IS_POKER_ACTIVE_APPLICATION"
		const val IS_TUTORIAL_WEBVIEW = "isTutorialWebview"
		const val USER_AGENT = "userAgent"
		/**
		 * A fixed user-agent string with empty fields after "Android"; kept as one literal and not
		 * assembled from device data.
		 */
		const val USER_AGENT_DEFAULT = "Mozilla/5.0 (Linux; Android ; ; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/54.0.2840.85 Mobile Safari/537.36"
		const val IS_LOGGER_AVAILABLE = "isLoggerAvailable"
		const val IS_LAUNCHES_FROM_SPLASH_SCREEN = "isLaunchedFromSplashScreen"
		const val isUnityOnTop = "isUnityOnTop"
		const val IS_LOBBY_LOAD_IN_PROGRESS = "isLobbyLoadInProgress"
		const val IS_ADD_CASH_IN_PROGRESS  = "isAddCashInProgress"
		const val IS_SWITCH_IN_PROGRESS  = "isSwitchInProgress"
		const val IS_SHARED_LOGIN_SUCCESS = "IS_SHARED_LOGIN_SUCCESS"
		const val TUTORIAL_START = "tutorialStart"
		const val TUTORIAL_END = "tutorialEnd"
		/**
		 * A Float, 0.1, next to an Int count of 3. The key strings REMINDER_INTERVAL and
		 * REMINDER_COUNT in this group equal ZKKeys.REMINDER_INTERVAL_KEY and
		 * ZKKeys.REMINDER_COUNT_KEY.
		 */
		const val DEFAULT_REMINDER_INTERVAL = .1F
		const val DEFAULT_REMINDER_COUNT = 3
		const val EDS_NOTIFIER_URL = "edsNotifierUrl"
		const val MRC_URL = "mrcUrl"
		const val IS_CONNECTED = "is_connected"
		const val REMINDER_COUNT = "reminderCount"
		const val REMINDER_INTERVAL = "reminderInterval"
		const val USER_PARAMS = "userParams"
		const val TUTORIAL_TO_BE_LOADED = "tutorialToBeLoaded"
		/**
		 * Same string as SPConstants.USER_SHARED_PREF, so both names name the same preference
		 * store.
		 */
		const val SHARED_PREF_IS_LOGGEDIN_ONCE : String = "sprefLoggedInOnce"
		const val SHARED_PREF_USER_ID = "USER_ID"
		const val SHARED_PREF_USER_NAME = "username"
		const val BASE_URL_KEY = "baseUrl"
		const val IP_ADDRESS = "IP_ADDRESS"
		const val SSID = "ssid"
		const val IS_DEBUG = "is_debug"
		const val IS_POST_LOGIN_REGISTER = "isPostLoginRegister"
		const val SOURCE_ON_INVOCATION = "sourceOfInvocation"
		const val STARTED_VENDOR_JOURNEY = "startedVendorJourney"

		const val TUTORIAL_URL = "tutorial_url"
		const val USER_TUTORIAL_PATH = "USER_TUTORIAL_PATH"
		/**
		 * TUTORIAL_SOURCE and TUTORIAL_SOURCE_KEY below both hold "tutorial_source"; either name
		 * reaches the same entry.
		 */
		const val TUTORIAL_SOURCE = "tutorial_source"
		const val TUTORIAL_SOURCE_KEY = "tutorial_source"
		const val TUTORIAL_START_KEY = "tutorial_start"
		const val TUTORIAL_END_KEY = "tutorial_end"

		const val ITEM_ID = "item_id"
		const val PROMO_CODE = "promo_code"
		const val PURCHASE_MODEL = "purchase_model"
		const val IS_RC_TO_MEC_LOGOUT = "isRCtoMECLogout"
		const val IS_MEC_TO_RC_SWITCH = "isMECtoRCSwitch"
		const val IS_RC_TO_MEC_SWITCH = "isRCToMECSwitch"
		const val IS_MEC_TO_RC_BACK_SUPPORTED = "isMecToRcBackSupported"
		const val ID = "id"
		const val TICKET_ID = "ticketId"
		const val TICKET_AMOUNT = "ticketAmount"
		const val MOBILE = "mobile"
		const val gameTableState = "gameTableState"
		const val XML_minVersion = "XML_minVersion"
		const val XML_maxVersion = "XML_maxVersion"
		const val XML_versionName = "XML_versionName"
		const val XML_apkurl = "XML_apkurl"
		const val utmParamUserName = "utmParamUserName"
		const val DEVICE_INFO = "device_info"
		const val updateTips = "updateTips"
		const val isUpgradeRequired = "isUpgradeRequired"
		const val isForceUpgradeRequired = "isForceUpgradeRequired"
		const val forceUpdateVersionList = "forceUpdateVersionList"
		const val isPokerDLJourney = "isPokerDLJourney"
		const val isFirstTimeRNLaunch = "isFirstTimeRNLaunch"
		const val isDownloadInProgress = "isDownloadInProgress"
		const val updatePointOne = "updatePointOne"
		const val updatePointTwo = "updatePointTwo"
		const val updatePointThree = "updatePointThree"
		const val updatePointFour = "updatePointFour"
		/**
		 * User-facing text rather than a key; any change to it shows up on screen.
		 */
		const val upgradeTitleDefault = "An updated version of the app is now available. Click on Upgrade Now to enjoy the best rummy experience"
		const val upgradeBeforeLoginABConfig = "upgradeBeforeLoginABConfig"
		const val upgradeDialogState = "upgradeDialogState"

		const val PC_PAYLOAD_DATA = "PC_PAYLOAD_DATA"
		const val CARROM_PAYLOAD_DATA = "CARROM_PAYLOAD_DATA"
		const val SPLASH_IMAGE_URL = "SPLASH_IMAGE_URL"
		const val MEC_LOGO_IMAGE_URL = "MEC_LOGO_IMAGE_URL"
		const val LOGIN_IMAGE_URL = "LOGIN_IMAGE_URL"
		const val FROM_POKER_TO_RC_WEBVIEWS = "FROM_POKER_TO_RC_WEBVIEWS"
		const val PRODUCT_FLAVOR_BOT_EVENTS = "bot_events"
		const val email = "email"
		const val minAllowedVersion = "minAllowedVersion"
		const val oemAppUrls = "oemAppUrls"
		const val bafRefCodeFromUTMParams = "bafRefCodeFromUTMParams"
		const val utmFlow = "utmFlow"
		const val regFlow = "regFlow"
		const val appsFlyerAttributionInitStartTS = "appsFlyerAttributionInitStartTS"
		const val FIREBASE_APP_INSTANCE_ID = "firebase_app_instance_id"
		const val carromConfig = "carromConfig"
		const val isMECFirstLaunch = "isMECFirstLaunch"
		const val appUpgradeData = "appUpgradeData"
		const val mecPrimaryAssets = "mecPrimaryAssets"
	}

	/**
	 * Holds preference store names and short tags side by side: SET_REQUEST and GET_REQUEST mark
	 * request kinds, and the five *_DATA_TYPE values name value types.
	 */
	object SHARED_PREF_NAME {
		const val PG_SP = "pgsp"
		const val SP_EVENT = "spevent"
		const val SET_REQUEST = "set"
		const val GET_REQUEST = "get"
		/**
		 * Five distinct lowercase type tags: boolean, long, int, string and float. A string
		 * compared against them matches at most one, and matching is case-sensitive.
		 */
		const val BOOLEAN_DATA_TYPE = "boolean"
		const val LONG_DATA_TYPE = "long"
		const val INT_DATA_TYPE = "int"
		const val STRING_DATA_TYPE = "string"
		const val FLOAT_DATA_TYPE = "float"
		const val RUMMY_CIRCLE_COOKIES_SP = "com.rummycircle.cookies"
		const val CURATED_JOURNEY_SP = "curatedJourneyData"
		const val CURATED_JOURNEY_STATE_DATA_SP = "curatedJourneyStateData"
		const val UNITY_ACTIVITY_SP = "UnityActivity"
		const val STORAGE = "storage"
	}

	/**
	 * Mostly preference keys. It also holds store names (USER_SHARED_PREF, USER_SESSION_DATA_SP,
	 * PREFERENCES_TAG, BRANCH_SHARED_PREFERENCE, xmlPreferenceFile), three event names and one
	 * Int, KYC_SUCCESS.
	 */
	object SPConstants{
		const val IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH"
		const val VERSION_NAME = "version_name"
		const val BUILD_MODE = "build_mode"
		const val SETUP = "setup"
		const val USER_SHARED_PREF : String = "sprefLoggedInOnce"
		const val LOGGED_IN_ONCE = "spref_key_LoggedInOnce"
		const val LOGIN_CHALLENGE_KEY = "loginChallenge"
		const val LAST_INPUT_TYPE_WHILE_LOGIN = "last_input_type_while_login"
		const val LAST_REASON_CODE_WHILE_LOGIN = "last_reason_code_while_login"
		const val FILE_NAME_UNITY_LIB = "unity_lib"
		const val NETWORK_SSID = "NETWORK_SSID"
		const val KYC_UPDATE_DATA = "KYC_UPDATE_DATA"
		const val FILLED_OTP_WHILE_LOGIN = "filled_otp_while_login"
		const val SP_LOCATION = "sp_loc"
		const val STATE_NAME = "geolocation_state"
		const val CITY_NAME = "geolocation_city"
		const val CHECK_LOGIN_DATA_SP_KEY = "check_login_data"
		const val DYNAMIC_RN_DOWNLOAD_COMPLETED = "DYNAMIC_RN_DOWNLOAD_COMPLETED"
		const val DYNAMIC_RN_DOWNLOAD_STARTED = "DYNAMIC_RN_DOWNLOAD_STARTED"
		const val SPLASH_PATH_POKER = "SPLASH_PATH_POKER"
		const val SPLASH_FIRST_LAUNCH = "splash_first_launch"
		const val FCM_REGISTRATION_ID_CHANGED = "user_gcm_credentials"
		/**
		 * The next two values repeat Analytics.EVENT_NAME_REMIND_ME_LATER_BUTTON_CLICKED and
		 * Analytics.EVENT_NAME_DOWNLOAD_LATEST_APP_CLICKED word for word.
		 */
		const val EVENT_NAME_UPGRADE_SHOWN = "upgrade/dialog"
		const val EVENT_NAME_REMIND_ME_LATER_BUTTON_CLICKED = "upgradeDialog/btnRemindMeLater"
		const val EVENT_NAME_DOWNLOAD_LATEST_APP_SHOWN = "upgradeDialog/btnDownloadLatestApp"
		const val NO_UPDATE_AVAILABLE = "noUpdateAvailable"
		const val UPDATE_DIALOG_LAST_SHOWN_DATE = "UPDATE_DIALOG_LAST_SHOWN_DATE"
		const val USER_SESSION_DATA_SP = "sprefUserSessionData"
		const val UPGRADE_CONFIG_RESPONSE_KEY = "upgrade_config_response_key"
		const val DFM_RC_DOWNLOAD_STATUS = "DFM_RC_DOWNLOAD_STATUS"
		const val DFM_RN_DOWNLOAD_STATUS = "DFM_RN_DOWNLOAD_STATUS"
		const val PASSWORD_KEY = "password"
		const val USERNAME_KEY = "username"
		const val REMEMBER_ME_KEY = "rememberMe"
		const val MOBILE_NUMBER = "mobile"
		const val LOGGED_IN_STATUS = "logged_in_status"
		const val USER_ID = "user_id"
		const val AUTO_ASSIGN_USERNAME = "autoAssignUsername"
		const val KYC_SUCCESS = 4
		const val PREFERENCES_TAG = "NetworkCookies"
		const val LOGGED_IN_MEDIUM = "loggedInMedium"
		const val LOGGED_IN_CHANNEL = "loggedInChannel"
		const val SWITCH_CLICK_TIME_MILLIS = "SWITCH_CLICK_TIME_MILLIS"
		const val ONLINE_USERS =  "onlineUsers"
		const val BRANCH_SHARED_PREFERENCE = "com.rummycircle.branch.preference"
		const val UPGRADE_REMINDER_DATA = "upgrade_reminder_data"
		const val ADD_CASH_DL_QUERY_PARAMS = "ADD_CASH_DL_QUERY_PARAMS"
		const val LOGIN_ID = "login_id"
		const val RC_VIB_PATTERN_SP = "RC_VIB_PATTERN"
		const val USER_ID_FOR_VERIFY_OTP = "user_id_for_otp"
		const val OTP_TRANSACTION_ID = "transactionId"
		const val FALLBACK_AB_CONFIG = "fallback_ab_config"
		const val CHAT_BOT_DATA = "CHAT_BOT_DATA"
		const val GAME_ASSETS_STATUS = "GAME_ASSETS_STATUS"
		const val GAME_ASSETS_CONFIG = "GAME_ASSETS_CONFIG"
		const val MY_11C_VIB_PATTERN_SP = "MY_11C_VIB_PATTERN"
		const val CARROM_CONFIG_CONSTANT = "CARROM_CONFIG_CONSTANT"
		const val GAME_ASSETS_RETRY_MAX_ATTEMPTS = "GAME_ASSETS_RETRY_MAX_ATTEMPTS"
		const val KEY_ADDRESS_CACHE = "KEY_ADDRESS_CACHE"
		const val SO_FILE_DOWNLOAD_STATUS_KEY = "SO_FILE_DOWNLOAD_STATUS"
		const val SO_FILE_HASH = "SO_FILE_HASH"
		const val SO_FILE_STATUS_KEY = "SO_FILE_STATUS"
		const val PREF_KEY_USERNAME_FOR_DISPLAY = "PREF_KEY_USERNAME_FOR_DISPLAY"
		const val CONSENT_STATUS_CONTACTS_ACCESS = "CONSENTLAST_LOGGED_IN_USER_ID_STATUS_CONTACTS_ACCESS"
		const val RATIONALE_SHOWN = "RATIONALE_SHOWN"
		const val GAME_LOCAL_ASSETS_VERSION = "GAME_LOCAL_ASSETS_VERSION"
		const val PARENT_WIDTH = "PARENT_WIDTH"
		const val LAST_LOGGED_IN_USER_ID = "LAST_LOGGED_IN_USER_ID"
		const val CONFIRMED_EIGHTEEN_PLUS = "CONFIRMED_EIGHTEEN_PLUS"
		const val KYC_STATUS = "KYC_STATUS"
		const val PAN_STATUS = "PAN_STATUS"
		const val WHATS_APP_INSTALLED_STATUS = "WHATS_APP_INSTALLED_STATUS"
		const val configJsonCacheData = "configJsonCache"
		const val xmlPreferenceFile = "com.rummycircle.xml"
		/**
		 * One of three spellings of each image URL name: snake_case here,
		 * RunTimeVars.SPLASH_IMAGE_URL in upper case, and ZKKeys.SPLASH_IMAGE_URL_ZK_KEY in
		 * camelCase. The same pattern holds for the MEC logo and login image names.
		 */
		const val SPLASH_IMAGE_URL_SP = "splash_image_url"
		const val MEC_LOGO_IMAGE_URL_SP = "mec_logo_image_url"
		const val LOGIN_IMAGE_URL_SP = "login_image_url"
	}


	/**
	 * Keys for values handed to and from the Unity side, plus one display string and a few tags.
	 */
	object Unity{
		const val UNITY_DATA_MODEL_KEY = "UNITY_DATA_MODEL_KEY"
		const val HAS_GPS_PERMISSION = "hasGPSPermission"
		const val CHECK_IN_DATA = "checkInData"
		const val IS_ADD_FROM_EDS_PROCESSED = "isAddCashFromEDSProcessed"
		/**
		 * Text shown to the user, not a key.
		 */
		const val LOADING_MESSAGE = "Loading ..."
		const val WEBVIEW_FLAG = "webviewFlag"
		const val ADD_CASH_URL = "add_cash_url"
		const val IS_UNITY_ACTIVE_KEY = "isUnityActivityActiveMain"
		/**
		 * Same string as RunTimeVars.IS_SWITCH_IN_PROGRESS, so both names reach one entry.
		 */
		const val IS_SWITCH_IN_PROGRESS_KEY = "isSwitchInProgress"
		/**
		 * Its value "isVisitorLocationDialogShown" differs from IS_VISITOR_LOCATION_DIALOG_SHOWN
		 * further down ("IS_VISITOR_LOCATION_DIALOG_SHOWN"), so the two names address separate
		 * entries.
		 */
		const val IS_VISITOR_LOCATION_DIALOG_SHOWN_KEY = "isVisitorLocationDialogShown"
		const val IS_ADD_CASH_TO_BE_SHOWN = "is_add_cash_to_be_shown"
		const val LOBBY_START_TIME_META = "lobbyStartTimeMeta"
		const val LOBBY_START_TIME_INITIATION = "initiationPoint"
		/**
		 * This value and the next are two distinct strings that sit beside the
		 * LOBBY_START_TIME_INITIATION key.
		 */
		const val LOBBY_START_TIME_INITIATION_SPLASH = "rc_splash"
		const val LOBBY_START_TIME_INITIATION_MEC = "mec"
		const val LOBBY_START_TIME = "lobbyStartTime"
		const val IS_VISITOR_LOCATION_DIALOG_SHOWN = "IS_VISITOR_LOCATION_DIALOG_SHOWN"
		const val KEY_UNITY_BUNDLE = "KEY_UNITY_BUNDLE"
		const val GAME_TYPE_POKER = "GAME_TYPE_POKER"
		const val GAME_TYPE_REVERIE = "GAME_TYPE_REVERIE"
		const val FORCE_CRASH_STATUS = "forceCrash"
	}

	/**
	 * Web-view bridge message ids (the MID_* Ints), extras keys, page paths and type tags. Every
	 * MID_ value in this group is distinct, checked across all of them, so a when on the id picks
	 * at most one branch; keep new ids unique.
	 */
	object WebViews {

		const val INIT_PG_PAYMENT_MODULE = "INIT_PG_PAYMENT_MODULE"
		const val MID_SEND_CONFIGURATION = 1
		const val MID_SEND_EDS_EVENTS = 3
		const val MID_BACK_BUTTON_EVENT = 5
		const val MID_ACR_SUCCESS_EVENT = 29
		const val IS_KYC_INITIATED = "isKycForNativeInitiated"
		const val MID_ADDRESS_CACHE_EVENT = 301
		const val MID_ADDRESS_FORM_CACHE_EVENT = 303
		const val MID_REWARD_STORE_ADD_CASH = 327
		const val MID_LAUNCH_WHATSAPP_SHARE = 211
		const val MID_WHATSAPP_REMIND = 215
		const val MID_WHATSAPP_CHAT_BOT = 317
		const val MID_WHATSAPP_STATUS = 319
		const val MID_KYC_TOGGLE_EVENT = 311
		const val MID_LAUNCH_HAPTIK_CHAT = 315
		const val MID_GO_TO_LOBBY_EVENT = 7
		const val MID_PASSWORD_CREATE_EVENT = 27
		const val MID_USER_DETAILS_SAVED = 23
		const val MID_CASH_BALANCE_UPDATE = 21
		const val MID_OPEN_SHARE_INTENT = 209
		const val MID_UPDATE_LOBBY_BALANCE = 403
		const val MID_MESSAGE_TO_UNITY = 405
		const val MID_FIRE_APPSFLYER_EVENTS = 329
		const val MID_PAN_KYC_SUCCESS_FIREBASE_EVENT = 313
		const val SHOW_SECURE_PAY_PAGE = "showSecurePayPage"
		const val PLO_OVERLAY_WIDTH = "overlayWidth"
		const val PLO_OVERLAY_HEIGHT = "overlayHeight"
		const val PLO_HTML_CONTENT = "ploHtmlContent"
		const val IS_PLO_WEBVIEW = "isPLOWebview"
		const val IS_DOWN_TIME_ENABLED = "IS_DOWN_TIME_ENABLED"
		const val IS_FULLSCREEN_OVERLAY_WEBPAGE = "IS_FULLSCREEN_OVERLAY_WEBPAGE"
		const val PAYMENT_TYPE = "paymentType"
		const val SHOW_CLOSE_BUTTON = "showCloseButton"
		/**
		 * An Int result code, distinct from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so a
		 * result handler can tell it apart from both.
		 */
		const val WEBVIEW_RESULTCODE = 99
		const val FINISH_LOAD_URL = "finishLoadUrl"
		const val START_LOAD_URL = "startLoadUrl"
		const val CLOSE_URL = "CloseUrl"
		const val ON_ADD_CASH_PAGE_STARTED = "ON_ADD_CASH_PAGE_STARTED"
		const val ON_ADD_CASH_SHOULD_OVERRIDE_URL = "ON_ADD_CASH_SHOULD_OVERRIDE_URL"
		/**
		 * Standard charset and MIME type names, the text WebView.loadData and loadDataWithBaseURL
		 * take for their encoding and mimeType arguments.
		 */
		const val UTF_8 = "UTF-8"
		const val RUMMY_CIRCLE_DOT_COM = "cardgame.example"
		const val MEME_TYPE_TEXT_HTML = "text/html"
		const val ENVIRONMENT = "env"
		const val EXTRA_DIRECTION = "EXTRA_DIRECTION"
		const val EXTRA_CALLBACK_DATA = "EXTRA_CALLBACK_DATA"
		const val EXTRA_CALLBACK_FUNCTION = "EXTRA_CALLBACK_FUNCTION"
		const val EXTRA_CALLBACK_OBJECT = "EXTRA_CALLBACK_OBJECT"
		const val EXTRA_IS_RUMBLE_ONBOARDING_JOURNEY = "IS_RUMBLE_ONBOARDING_JOURNEY"
		const val EXTRA_IS_SW_ONBOARDING_JOURNEY = "IS_SW_ONBOARDING_JOURNEY"
		const val EXTRA_IS_MM_ONBOARDING_JOURNEY = "IS_MM_ONBOARDING_JOURNEY"
		const val EXTRA_IS_SPIN_AND_GO_JOURNEY = "IS_SPIN_AND_GO_JOURNEY"
		const val PLAYER_LOBBY_HTML = "player/lobby.html"
		const val GATEWAY = "gateway"
		const val APP_DRIVEN_JS = "appDrivenJS"
		const val OVERLAY_SIZE_DATA = "overlaySizeData"
		/**
		 * Same string as OVERLAY_SIZE_DATA above, so either name reaches one entry.
		 */
		const val OVERLAY_SIZE_DATA_KEY = "overlaySizeData"
		const val APP_DRIVEN_OVERLAY_DATA = "appDrivenOverlayData"
		const val REQUEST_DATA = "requestData"
		const val PAYMENT_DATA = "paymentData"
		const val UPI_GATEWAY = "upiGateway"
		const val JUSPAY_GATEWAY = "juspay_agg"
		const val JUSPAY = "Juspay"
		const val MID_FETCH_UPI_APPS = 13
		const val MID_INITIALIZE_PAYMENT = 15
		const val MID_CANCELLING_PAYMENT = 17
		const val MID_CLOSE_MIN_MAX_OVERLAY = 25
		const val MID_FETCH_UPI_APPS_AND_INITIALIZE_PAYMENT = 41
		const val MID_INITIALIZE_JUSPAY = 43
		const val SOURCE_JS_FETCH_CONTACTS = "js_fetchContacts"
		const val FETCH_CONTACTS = "FETCH_CONTACTS"
		const val TYPE_CONTACT = "TYPE_CONTACT"
		/**
		 * Ids named only by their number; every one differs from the other MID_ values here.
		 */
		const val MID_4 = 4
		const val MID_2 = 2
		const val MID_6 = 6
		const val MID_14 = 14
		const val MID_44 = 44
		const val MID_320 = 320
		const val MID_102 = 102
		const val ADD_CASH_SEND_SUCCESS = "ADD_CASH_SEND_SUCCESS"
		const val START_REQUEST_PERMISSION_FLOW = "START_REQUEST_PERMISSION_FLOW"
		const val START_ADD_CASH_JOURNEY = "START_ADD_CASH_JOURNEY"
		const val TYPE_PERMISSION = "TYPE_PERMISSION"
		const val TYPE_ADD_CASH = "TYPE_ADD_CASH"
		const val MID_CHECK_PERMISSION = 101
		const val DOWNTIME = "DOWNTIME"
		const val DATA_KEY = "data"
		const val IS_WHATSAPP_LAUNCHED = "isWhatsAppLaunched"
		const val IS_OVERLAY_ANIMATION_REQUIRED = "isOverlayAnimationRequired"
		const val OVERLAY_WIDTH = "OverlayWidth"
		const val OVERLAY_HEIGHT = "OverlayHeight"
		/**
		 * Six distinct web-view type tags. MIN_MAX_POPUP contains both MIN_MAX and POPUP as
		 * substrings, so test with equality, not contains.
		 */
		const val WEBVIEW_TYPE_OVERLAY = "OVERLAY"
		const val WEBVIEW_TYPE_FULLSCREEN = "FULLSCREEN"
		const val WEBVIEW_TYPE_MIN_MAX_POPUP = "MIN_MAX_POPUP"
		const val WEBVIEW_TYPE_MIN_MAX = "MIN_MAX"
		const val WEBVIEW_TYPE_POPUP = "POPUP"
		const val WEBVIEW_TYPE_WINDOW = "WINDOW"
		const val IS_LAUNCH_FROM_SPLASH_SCREEN = "isLaunchedFromSplashScreen"
		const val ADD_CASH_FROM_ROYAL_ENTRY = "addCashFromRoyalEntry"
		const val MID_16 = 16
		/**
		 * 30 × 1000L gives the Long 30,000, a value in milliseconds as the name says.
		 */
		const val PAGE_LOAD_TIMEOUT = 30 * 1000L
		/**
		 * A plain Int with no suffix, unlike PAGE_LOAD_TIMEOUT above.
		 */
		const val MAX_QUALIFYING_DURATION_FOR_TAP = 200

		const val EARNING_HTML =
			"earnings.html"
		/**
		 * Already carries a query string, so any further parameter must be appended with & rather
		 * than ?, e.g. value + "&x=1".
		 */
		const val BAF_HTML = "baf.html?redirect=false"

		const val MID_302 = 302
		const val MID_304 = 304
		const val MID_312 = 312
	}

	/**
	 * Keys under which session outcomes are stored. Two use upper case and three use camelCase, so
	 * copy each value exactly.
	 */
	object UserSessionVarKeys {
		const val IS_ADD_CASH_SUCCESS = "isAddCashSuccess"
		const val IS_ADDRESS_FORM_FILLED_SUCCESS = "isAddressFormFilledSuccess"
		const val IS_KYC_SUCCESS = "IS_KYC_SUCCESS"
		const val IS_PAN_SUCCESS = "IS_PAN_SUCCESS"
		const val UPDATE_LOBBY_BALANCE = "UPDATE_LOBBY_BALANCE"
	}

	/**
	 * Key names sit beside default values: for each of the file and directory prefix, suffix and
	 * fingerprint-ignore-string names there is a DEFAULT_ counterpart here and a matching
	 * configuration key in ZKKeys.
	 */
	object AttributionConstants {
		const val ATTRIBUTION_URL_ZK = "attributionUrl"
		const val REVERIE_ATTRIBUTION_URL_ZK = "reverieAttributionUrl"
		const val ATTRIBUTION_DIRECTORY_FINGERPRINT_IGNORE_STRING =
			"ATTRIBUTION_DIRECTORY_FINGERPRINT_IGNORE_STRING"
		const val ATTRIBUTION_DIRECTORY_SUFFIX = "ATTRIBUTION_DIRECTORY_SUFFIX"
		const val ATTRIBUTION_FILE_FINGERPRINT_IGNORE_STRING =
			"ATTRIBUTION_FILE_FINGERPRINT_IGNORE_STRING"
		const val ATTRIBUTION_FILE_SUFFIX = "ATTRIBUTION_FILE_SUFFIX"
		const val RC_ATTRIBUTION_DIRECTORY_PREFIX = "RC_ATTRIBUTION_DIRECTORY_PREFIX"
		/**
		 * FT_ATTRIBUTION_DIRECTORY_PREFIX and DEFAULT_ATTRIBUTION_DIRECTORY_PREFIX below hold the
		 * same "rc-", while the file prefixes further down differ from each other.
		 */
		const val FT_ATTRIBUTION_DIRECTORY_PREFIX = "rc-"
		const val DEFAULT_ATTRIBUTION_DIRECTORY_PREFIX = "rc-"
		const val DEFAULT_ATTRIBUTION_DIRECTORY_SUFFIX = ""
		const val DEFAULT_ATTRIBUTION_DIRECTORY_FINGERPRINT_IGNORE_STRING =
			"2a85c4f122ebcc8164f7de0e5f2f237cf6ae1b13"
		const val RC_ATTRIBUTION_FILE_PREFIX = "RC_ATTRIBUTION_FILE_PREFIX"
		const val FT_ATTRIBUTION_FILE_PREFIX = "My11Circle_"
		const val DEFAULT_ATTRIBUTION_FILE_PREFIX = "RummyCircle_"
		/**
		 * Ends in the .apk extension, so any name that uses it as its suffix ends in .apk.
		 */
		const val DEFAULT_ATTRIBUTION_FILE_SUFFIX = "_v.apk"
		const val DEFAULT_ATTRIBUTION_FILE_FINGERPRINT_IGNORE_STRING = ""
		const val REVERIE_ATTRIBUTION_URL = "REVERIE_ATTRIBUTION_URL"
		const val IS_ATTRIBUTION_ENABLED = "IS_ATTRIBUTION_ENABLED"
		/**
		 * An Int flag, 1, not a Boolean; code that reads it as a switch compares numbers.
		 */
		const val DEFAULT_IS_ATTRIBUTION_ENABLED = 1
		const val GET_APPS_FLYER_ATTRIBUTION = "getAppsFlyerAttribution"
		const val GET_NAE_ATTRIBUTION = "getNaeAttribution"
		const val EDS_NGT_THRESHOLD = "edsNgtWaitThresholdPostAuth"
		const val IS_COMING_BACK_FROM_UNITY = "IS_COMING_BACK_FROM_UNITY"
		/**
		 * Four consecutive distinct Ints, 890 to 893, one per login and register variant.
		 */
		const val LOGGED_IN_VIA_RC = 890
		const val LOGGED_IN_VIA_FB = 891
		const val REGISTER_VIA_FB = 892
		const val REGISTER_VIA_RC = 893

		/* AppsFlyer Constants */
		const val PROPERTY_REG_ID = "registration_id_2"
		const val KEY_APPSFLYER_ATTRIBUTION_RECEIVED = "KEY_APPSFLYER_ATTRIBUTION_RECEIVED"
		const val DATA = "data"
		const val ON_ATTRIBUTION_FAILURE = "on_Attribution_Failure"
		const val ON_CONVERSION_DATA_SUCCESS = "on_Conversion_Data_Success"
		const val ON_DEEP_LINKING = "on_Deep_Linking"
		const val ON_APP_OPEN_ATTRIBUTION = "on_App_Open_Attribution"
		const val ON_CONVERSION_DATA_FAIL = "on_Conversion_Data_Fail"

		const val KEY_PRIMARY_LANGUAGE = "primary_language"
		const val KEY_SECONDARY_LANGUAGE = "secondary_language"
		const val REGISTRATION_METHOD = "registration_method"
		const val APPSFLYER_FACEBOOK = "fb"
		const val APPSFLYER_FORM = "form"
		const val APPSFLYER_ADD_CASH_REVENUE = "af_revenue"
		const val APPSFLYER_ADD_CASH_CURRENCY = "af_currency"
		const val APPSFLYER_DEPOSIT_TYPE = "deposit_type"
		const val APPSFLYER_DEPOSIT_FTD = "ftd"
		const val APPSFLYER_DEPOSIT_RD = "rd"
		const val APPSFLYER_ADD_CASH_EVENT_FTD = "af_purchase"
		const val APPSFLYER_ADD_CASH_EVENT_RD = "repeat_purchase"
		const val APPSFLYER_LOGIN_METHOD = "login_method"

		const val ATTRIB_SESSION_ID = "session_id"
		const val ATTRIB_USER_ID = "user_id"
		const val ATTRIB_DEVICE_ID = "device_id"
		const val ATTRIB_HOST_URL = "host_url"
		const val ATTRIB_IS_OEM_STORE = "is_oem_store"
		const val ATTRIB_IS_REVERIE_FLAVOR = "is_reverie_flavor"
		const val ATTRIB_IS_DEBUG_ENABLED = "is_debug_enabled"
		const val AA_ID = "aaid"

		const val APPSFLYER_MEC_LOBBY_LOAD = "mec_lobby_load"

		const val ACTION = "action"

		/**
		 * Channel ids held as Strings here; PokerConstants holds 4003 as an Int, and the two do
		 * not compare equal without conversion.
		 */
		const val RC_CHANNEL_ID = "3"
		const val REVERIE_CHANNEL_ID = "2003"
		const val POKER_CHANNEL_ID = "4003"

		const val ACTUAL_COW_AMOUNT = "actualCowAmount"
		const val INTENDED_COW_AMOUNT = "intendedCowAmount"

		const val WTD_AMOUNT = "wtdAmount"
		const val MIN_WITHDRAW_URL = "minWithdrawAmtUrl"
		const val ENABLE_TRUE_CALLER = "enableTrueCaller"

		const val KEY_NAE_CONNECTION_TYPE = "connection_type"

		const val GET_NAE_PARAM = "getParam"

		const val ON_PARAM_ERROR = "on_Param_Error"
		const val ON_NAE_ATTRIBUTION_FAILURE = "on_Nae_Attribution_Failure"
		const val ON_NAE_ATTRIBUTION_COMPLETED = "on_Nae_Attribution_Completed"
	}

	/**
	 * Short permission tags, not full Android manifest permission names, which start with
	 * android.permission. PERMISSION_STORAGE equals PERMISSION_WRITE_EXTERNAL_STORAGE, and
	 * PERMISSION_STORAGE_ONLY is the separate tag "STORAGE".
	 */
	object PermissionConstants {
		const val PERMISSION_FINE_LOCATION = "FINE_LOCATION"
		const val PERMISSION_COARSE_LOCATION = "COARSE_LOCATION"
		const val PERMISSION_READ_EXTERNAL_STORAGE = "READ_EXTERNAL_STORAGE"
		const val PERMISSION_WRITE_EXTERNAL_STORAGE = "WRITE_EXTERNAL_STORAGE"
		const val PERMISSION_STORAGE = "WRITE_EXTERNAL_STORAGE"
		const val PERMISSION_RECEIVE_SMS = "RECEIVE_SMS"
		const val PERMISSION_READ_SMS = "READ_SMS"
		const val PERMISSION_CALL_PHONE = "CALL_PHONE"
		/**
		 * The value is "CONTACTS", not "READ_CONTACTS", while the write variant below keeps its
		 * WRITE_ prefix.
		 */
		const val PERMISSION_READ_CONTACTS = "CONTACTS"
		const val PERMISSION_WRITE_CONTACTS = "WRITE_CONTACTS"
		const val PERMISSION_READ_CALENDAR = "READ_CALENDAR"
		const val PERMISSION_WRITE_CALENDAR = "WRITE_CALENDAR"
		const val PERMISSION_WAKE_LOCK = "WAKE_LOCK"
		const val PERMISSION_VIBRATE = "VIBRATE"
		const val PERMISSION_CHANGE_NETWORK_STATE = "CHANGE_NETWORK_STATE"
		const val PERMISSION_ACCESS_NETWORK_STATE = "NETWORK_STATE"
		const val PERMISSION_CHANGE_WIFI_STATE = "CHANGE_WIFI_STATE"
		const val PERMISSION_ACCESS_WIFI_STATE = "WIFI_STATE"
		const val PERMISSION_RECORD_AUDIO = "RECORD_AUDIO"
		const val PERMISSION_READ_PHONE_STATE = "READ_PHONE_STATE"
		const val PERMISSION_BLUETOOTH = "BLUETOOTH"
		const val PERMISSION_CAMERA = "CAMERA"
		const val PERMISSION_NOTIFICATION = "NOTIFICATION"
		const val PERMISSION_GET_ACCOUNTS = "GET_ACCOUNTS"
		const val PERMISSION_READ_CALL_LOG = "READ_CALL_LOG"
		const val PERMISSION_ANALYTICS = "PERMISSION_ANALYTICS"
		const val PERMISSION_TYPE = "PERMISSION_TYPE"
		const val IS_BEFORE_SYSTEM_DIALOG = "IS_BEFORE_SYSTEM_DIALOG"
		const val RUNTIME_PERMISSION_DIALOG = "runtime_permission_dialog"
		/**
		 * Three distinct permission states; a stored state compared against them matches at most
		 * one.
		 */
		const val PERMISSION_STATE_GRANTED = "GRANTED"
		const val PERMISSION_STATE_HARD_DENIED = "HARD_DENIED"
		const val PERMISSION_STATE_RATIONAL = "RATIONAL"
		const val REQUEST_PERMISSION = "REQUEST_PERMISSION"
		const val IS_HARD_DENY = "IS_HARD_DENY"
		const val PERMISSION_FIRST_TIME_ASK = "PERMISSION_FIRST_TIME_ASK"
		const val ORIGIN_ID = "ORIGIN_ID"
		/**
		 * An Int error code, the only typed Int in this group.
		 */
		const val PERMISSION_DONT_DO_ERROR_CODE: Int = 1020
		const val PERMISSION_STORAGE_ONLY = "STORAGE"

	}

	/**
	 * Event names and analytics storage names (table, column, database). Several values repeat:
	 * both email entries are "Email", both Facebook entries are "Facebook", and
	 * EVENT_NAME_ACTION_CLICK and EVENT_CLICKED are both "clicked".
	 */
	object Analytics{
		const val PG_ANALYTICS_CONFIG = "pg_analytics_config"
		const val PERMISSION_POP_UP_SHOWN = "permission_pop_up_shown"
		const val PERMISSION_POP_UP_CLICK = "permission_pop_up_click"
		const val RATIONAL_DIALOG_CLICK_EVENT = "rational_dailog_box_click"
		const val RATIONAL_DIALOG_SHOWN_EVENT = "rational_dailog_box_shown"
		const val RATIONAL_DIALOG_BOX_CLOSED = "rational_dailog_box_closed"
		const val ANALYTICS_EMAIL_LOGIN = "Email"
		const val ANALYTICS_EMAIL_SIGN_UP = "Email"
		const val ANALYTICS_FB_LOGIN = "Facebook"
		const val ANALYTICS_FB_SIGN_UP = "Facebook"
		const val ANALYTICS_SCREEN = "Screen"
		const val ANALYTICS_SECTION = "Section"
		const val ANALYTICS_ACTION = "Action"
		const val ANALYTICS_MEC_APP_OPEN = "mec_app_open"
		const val ANALYTICS_RC_APP_OPEN = "rc_app_open"
		const val ANALYTICS_ONE_TIME_WORK_REQ = "one_time_work_request"
		const val ANALYTICS_PERIODIC_WORK_REQ = "periodic_work_request"
		const val ANALYTICS_DB = "analytics-db"
		const val ANALYTICS_EVENT_REPEAT_DEPOSIT = "repeat_deposit"
		const val ANALYTICS_EVENT_FIRST_DEPOSIT = "first_deposit"

		const val CLICK_STREAM_EVENT = "clickStreamData"
		const val EVENT = "event"
		const val EVENT_TYPE = "eventType"
		const val EVENT_URL = "eventUrl"
		const val TABLE_EVENT = "event_table"
		const val EVENT_DATA = "eventData"
		const val COLUMN_EVENT_DATA = "event_data"
		const val COLUMN_TIME_STAMP = "timestamp"
		const val COLUMN_ACTIVE_PRODUCT = "active_product"
		const val EVENT_TYPE_CLICKSTREAM = "event_type_clickstream"
		const val EVENTS = "events"
		const val EVENT_NAME_UPGRADE_BUTTON_CLICKED = "upgradeDialog/btnUpgrade"
		const val EVENT_NAME_REMIND_ME_LATER_BUTTON_CLICKED = "upgradeDialog/btnRemindMeLater"
		/**
		 * EVENT_NAME_DOWNLOAD_FAILED, EVENT_NAME_DOWNLOAD_SUCCEEDED and EVENT_NAME_DOWNLOAD_ID all
		 * hold "upgrade/download", so an event name alone cannot tell them apart.
		 */
		const val EVENT_NAME_DOWNLOAD_FAILED = "upgrade/download"
		const val EVENT_NAME_SHOWN = "shown"
		const val EVENT_LOBBY_ADDCASH_CLOSE_BUTTON = "lobby/addCash/closeButton"
		const val EVENT_NAME_ACTION_VIEW_DISPLAYED = "view_displayed"
		const val EVENT_NAME_ACTION_CLICK = "clicked"
		const val EVENT_CLICKED = "clicked"
		const val EVENT_NAME_ACTION_SUCCESS = "action_succeeded"
		const val EVENT_NAME_ACTION_FAIL = "action_failed"
		const val EVENT_NAME_CLICK = "click"
		const val EVENT_NAME_DOWNLOAD_SUCCEEDED = "upgrade/download"
		const val EVENT_NAME_UPGRADE_NOW_BTN_CLICKED = "clicked_on_uprgade_now"
		const val EVENT_NAME_DEVICE_STATE = "device_state"
		const val EVENT_NAME_MOTION_EVENT = "motion_event"
		const val DISPATCH_STATERGY_BATCH = "batch"
		const val EVENT_NAME_DOWNLOAD_ID = "upgrade/download"
		const val EVENT_NAME_DOWNLOAD_LATEST_APP_CLICKED = "upgradeDialog/btnDownloadLatestApp"
	}

	/**
	 * Callback and message names in mixed styles, some camelCase and some starting with a capital;
	 * they match only when spelled exactly.
	 */
	object SocketConstants{
		const val ON_SERVER_MESSAGE_RECEIVED_FROM_NATIVE = "onServerMessageReceivedFromNative"
		const val ON_HEART_BEAT_FAILED = "heartBeatFailed"
		const val ON_GAME_TABLE_MESSAGE_RECEIVED = "onServerMessageReceivedFromNativeGT"
		const val ON_HEART_BEAT_GT_FAILED = "OnGTHeartBeatFailed"
		const val ON_GAME_TABLE_SOCKET_CONNECTED = "OnSocketOpen"
		const val ON_GAME_TABLE_SOCKET_DISCONNECTED = "OnSocketDisconnected"
		const val ON_LOBBY_SOCKET_CONNECTED = "OnLobbySocketConnected"
	}

	/**
	 * Mostly start and end markers in pairs, such as SPLASH_STARTED with SPLASH_ENDED, plus
	 * upper-case names for whole measurements.
	 */
	object PerformanceConstants{
		const val SPLASH_STARTED = "splash_started"
		const val SPLASH_ENDED = "splash_ended"
		const val LOBBY_LOAD_STARTED = "lobby_load_started"
		const val UNITY_LOAD_STARTED = "unity_load_started"
		const val UNITY_LOAD_ENDED = "unity_load_ended"
		const val LOBBY_LOAD_ENDED = "lobby_load_ended"
		const val TRACE_START = "TRACE_START"
		const val TRACE_END = "TRACE_END"
		const val APP_CREATE_TO_RN_WINDOW_FOCUS = "appCreateToRnWindowFocus"
		const val RN_CREATE_TO_DISPLAY = "rnCreateToDisplay"
		const val WEBSOCKET_STARTED_EVENT = "websocket_load_started"
		const val WEBSOCKET_LOADED_EVENT = "websocket_load_ended"
		const val UNITY_ACTIVITY_LOAD_PERFORMANCE_EVENT = "UNITY_ACTIVITY_LOAD"
		const val WEBSOCKET_LOAD_PERFORMANCE_EVENT = "WEBSOCKET_LOAD"
		const val LOBBY_LOAD_PERFORMANCE_EVENT = "LOBBY_LOAD"
		const val LOGIN_REG_LOAD_PERFORMANCE_EVENT = "LOGIN_REG_LOAD"
	}

	/**
	 * Configuration key names, with a few values mixed in: RC_APP_UPDATE is an Int,
	 * UPDATE_ERROR_TOAST_MESSAGE is user text, and the strategy, loader-mode, thread and
	 * initiation-point entries are value strings rather than keys.
	 */
	object ZKKeys {
		const val APP_UPDATE_DATA = "APP_UPDATE_DATA"
		const val CRICKET_WIDGET_URL = "cricketWidgetUrl"
		const val GAMEDEMO_PAGE = "gameDemoPage"
		const val CURATED_JOURNEY_PAGE = "curatedJourneyPage"
		const val POST_LOGIN_OVERLAY_PAGE = "postLoginOverlayPage"
		const val UPGRADE_CRASH_INSTRUCTION_URL = "upgradeCrashInstructionUrl"
		const val RAP_SCREENSHOT_ENABLED = "rapScreenshotEnabled"
		const val RAP_SCREENSHOT_QUALITY = "rapScreenshotQuality"
		const val RAP_LOG_POST_URL = "rapLogPostUrl"
		const val SO_LOADER_MODE = "soLoaderMode"
		const val THREAD_MODE = "threadMode"
		const val RC_OEM_URLS = "rcOemUrls"
		const val MYC_OEM_URLS = "mycOemUrls"
		const val ATTRIBUTION_FILE_PREFIX_KEY = "attributionPrefix"
		const val ATTRIBUTION_FILE_SUFFIX_KEY = "attributionSuffix"
		const val ATTRIBUTION_DIRECTORY_PREFIX_KEY = "attributionDirectoryPrefix"
		const val ATTRIBUTION_DIRECTORY_SUFFIX_KEY = "attributionDirectorySuffix"
		const val FILE_FINGERPRINT_IGNORE_STRING_KEY = "fileFingerprintIgnoreString"
		const val DIRECTORY_FINGERPRINT_IGNORE_STRING_KEY = "directoryFingerprintIgnoreString"
		const val ATTRIBUTION_ENABLED_KEY = "attributionEnabled"
		const val SHOULD_ENABLE_LOG_DUMP = "enableLogDump"

		/**
		 * Same strings as RunTimeVars.REMINDER_COUNT and RunTimeVars.REMINDER_INTERVAL, so either
		 * group's name reaches one entry.
		 */
		const val REMINDER_COUNT_KEY = "reminderCount"
		const val REMINDER_INTERVAL_KEY = "reminderInterval"

		const val SPLASH_IMAGE_URL_ZK_KEY = "splashImageUrl"
		const val MEC_LOGO_IMAGE_URL_ZK_KEY = "mecLogoUrl"
		const val LOGIN_IMAGE_URL_ZK_KEY = "loginImageUrl"
		const val MY_11C_VIB_PATTERN_ZK_KEY = "my11C_vibration_pattern"
		const val RC_VIB_PATTERN_ZK_KEY = "rC_vibration_pattern"
		const val DYNAMIC_SPLASH_ASSET_URL = "dyamicSplashAssetUrl"
		const val ACR_MICRO_APP_URL = "acrMicroAppUrl"
		const val ACR_GT_MICRO_APP_URL = "acrGtMicroAppUrl"
		const val IGNORE_CLIENT_STALENESS = "ignore_client_staleness"
		const val EXPECTED_MAX_PONG_INTERVAL = "max_pong_interval"
		const val CLIENT_MAX_STALENESS_DAYS = "client_max_staleness_days"
		const val START_HEART_BEAT_TIMER = "heart_beat_timer"
		const val LOBBY_SOCKET_TIMER = "lobbyHeartBeatTimer"
		const val FETCH_ADDRESS_FROM_SERVER = "fetchAddressFromServer"
		const val SHOULD_ALLOW_MOCK_LOCATIONS = "allowMockLocations"
		const val GET_SERVER_URL_FOR_ADDRESS = "getServerUrlForLocationAddress"
		const val KYC_URLS = "kycDeeplinkUrls"
		const val SERVER_URLS = "serverUrls"
		const val LOBBY_SOCKET_MSG_CONSTANTS = "lobbysocketMsgConstant"
		const val KYC_URL = "kycUrl"
		const val PATHS_FOR_NEW_USERS = "paths_for_new_users"
		const val PATHS_FOR_OLD_USERS = "paths_for_old_users"
		const val ADD_CASH_REVAMP_AB_WINNING_PATH_NEW_USER = "winning_path_new_users"
		const val ADD_CASH_REVAMP_AB_WINNING_PATH_OLD_USER = "winning_path_old_users"
		const val ADD_CASH_REVAMP_AB_MIN_USER_ID = "min_user_id"
		const val ADD_CASH_REVAMP_AB_MAX_USER_ID = "max_user_id"
		const val ADD_CASH_REVAMP_AB_MOD_VALUE_NEW_USER = "mod_value_new_user"
		const val ADD_CASH_REVAMP_AB_MOD_VALUE_OLD_USER = "mod_value_old_user"
		const val MIN_WITHDRAWAL_AMOUNT = "minWithdrawalAmount"
		const val ADD_CASH_REVAMP_AB = "addcash_revamp_ab"
		const val ADD_CASH_CONFIG = "addcashZkData"
		const val ADD_CASH_JOURNEY_ID = "addCashJourneyId"
		const val UNITY_CONFIG_ASSETS = "unityAssetDownloadConfig"
		const val CARROM_APP_CONFIG = "carromConfig_v2"
		const val PC_APP_CONFIG = "pcConfig"
		const val MRC_HANDLING = "MRChandling"
		const val RC_APP_UPDATE = 11
		const val RGP_URL = "rgp_url"
		const val BAF = "bafUrl"
		/**
		 * Text shown to the user, not a key.
		 */
		const val UPDATE_ERROR_TOAST_MESSAGE = "Sorry, we couldn't update the app. Please try again"

		/**
		 * Two distinct strings grouped with PS_UPDATE_STRATEGY, a key declared further down.
		 */
		const val UPDATE_STRATEGY_FLEXIBLE = "flexible"
		const val UPDATE_STRATEGY_IMMEDIATE = "immediate"

		const val PS_UPDATE_STRATEGY = "update_type"
		/**
		 * This pair sits with SO_LOADER_MODE and the next pair with THREAD_MODE; each pair holds
		 * distinct strings.
		 */
		const val SO_MODE_SPLIT_HELPER = "splitHelper"
		const val SO_MODE_CUSTOM_LOC = "customLoc"
		const val THREAD_MAIN = "main"
		const val THREAD_DEFAULT = "threadpool"
		const val IS_DEMO_LAUNCHED_FROM_TUTORIAL = "isDemoLaunchedFromTutorial"
		const val TUTORIAL_BASE_URL = "tutorialBaseUrl"
		const val TUTORIAL_DEFAULT_PATH = "tutorialDefaultPath"
		const val OVERLAY_DEFAULT_WIDTH = "overlayDefaultWidth"
		const val POINTS_TOURNAMENT_TUTORIAL_URL = "pointsTournamentTutorialUrl"
		const val OVERLAY_DEFAULT_HEIGHT = "overlayDefaultHeight"
		const val CONTACT_LIST = "contacts"
		const val DISABLE_APPSFLYER_ADDCASH_EVENTS = "disableAppsflyerAddCashEvents"
		const val HAPTIK_CHAT_BOT_URL = "chat_with_us_url"
		const val WHATSAPP_CHAT_BOT_URL = "whatsapp_chatbot_url"
		const val LOGGER_FILE_SIZE_LIMIT_IN_KB = "loggerFileSizeLimitInKB"
		const val MEC_PRIMARY_ASSETS = "mec_primary_assets"
		const val REVERIE_APP_CONFIG = "fantasyAppConfig"
		const val DEEP_LINK_CONFIG_NEW = "deepLinkConfigWithSPA"
		const val IS_TURBO_RUMMY_SHOWHN_ON_SPLASH = "IS_TURBO_RUMMY_SHOWHN_ON_SPLASH"
		const val OEM_STORE_URLS = "OEMStoreURLs"
		const val UPGRADE_BEFORE_LOGIN_AB_KEY = "upgrade_before_login_ab"
		const val SWITCH_CLICK_VALIDITY_SHARED_LOGIN = "switchClickValidityForSharedLogin"
		const val NEW_PROFILE_CLICK_AB = "newProfileClickAB"
		const val OVERLAY_BAF_HEADER = "overlayFrameWorkBAFTitle"
		const val OVERLAY_HEADER = "overlayFrameWorkHeader"
		const val OVERLAY_FOOTER = "overlayFrameWorkFooter"
		const val FORCE_SINGLE_THREADED_RENDERING = "force_single_threaded_rendering"
		/**
		 * The key text ends in _ms, while ONLINE_USER_COUNT_INTERVAL's ends in _s; the unit lives
		 * in the key string, not in any type.
		 */
		const val LOBBY_CONNECTION_REQUEST_TIMEOUT_MS = "lobbyConnectionRequestTimeout_ms"
		const val PRACTICE_PLAYER_RESULT_ZONE_AB = "practicePlayerResultZoneAB"
		const val PROFILE_GREEN_DOT_AB = "profileGreenDotAB"
		const val ONLINE_USER_COUNT_INTERVAL = "onlineUserCountInterval_s"
		const val WITHDRAW_ETA_AB_CONFIG = "withdrawEtaABConfig"
		const val IS_NAE_RESPONSE_SENT = "isNaeResponseReceived"
		const val IS_IUNITY_ALIVE_CHECK_REQUIRED = "iUnity_alive_check_required"

		const val ATTRIBUTION_WAIT_TIME = "attribution_wait_time"

		const val PAN_URL = "panUrl"

		const val DYNAMIC_WORKER_BATCH_SIZE = "dynamicWorkerBatchSize"

		const val ENABLE_SHARED_LOGIN_RC = "enableSharedLoginForRC"
		const val ENABLE_SHARED_LOGIN_MEC = "enableSharedLoginForMEC"
		const val ENABLE_SHARED_LOGIN_MEC_LUDO = "enableSharedLoginForMECLudo"
		const val GAME_SECURITY_CONFIG = "bot_config"
		const val IS_TAXONOMY_ENABLED = "isTaxonomyEnabled"
		const val IS_CONFIGURABLE_SPLASH_ENABLED = "isDynamicSplashRequired"
		/**
		 * This key's text says minutes, while the next constant says milliseconds; 120 minutes
		 * equals the 7,200,000 ms in Common.DEFAULT_LOCATION_FETCH_INTERVAL_MILLISECONDS.
		 */
		const val INTERVAL_BETWEEN_LOCATION_FETCH_IN_MINUTES = "intervalBetweenLocationFetchInMins"
		const val INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS = "INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS"
		const val SHOULD_DO_GEO_LOCATION_CHECK = "shouldDoGeoLocationCheck"
		const val BLOCKED_STATES = "blockedStates"

		/**
		 * Three distinct initiation-point values. "splash" here equals Common.EVENT_SPLASH_NAME.
		 */
		const val INITIATION_POINT_LOBBY = "lobby"
		const val INITIATION_POINT_REG_LOGIN = "reg_login_screen"
		const val INITIATION_POINT_MEC_SPLASH = "splash"
	}

	/**
	 * Distinct Int identifiers 0, 1, 2, 4, 5 and 6, with no 3. A when over them needs an else
	 * branch for any other Int, including 3.
	 */
	object GameIdentifierConstants {

		const val GAME_IDENTIFIER = "game_identifier"
		const val UNITY_EXIT = 0
		const val RUMMY_CIRCLE = 1
		const val CARROM = 2
		const val SNL = 4
		const val SNL_TUTORIAL = 5
		const val POKER = 6
	}

	/**
	 * Two result tags, "success" and "error", beside a profile key and a method name.
	 */
	object TrueCaller {
		const val TRUE_CALLER_PROFILE = "truecaller_profile"
		const val TRUE_CALLER_METHOD_NAME = "trueCallerData"
		const val TRUE_CALLER_SUCCESS = "success"
		const val TRUE_CALLER_ERROR = "error"
	}

	/**
	 * Keys for the status and count of dynamic assets.
	 */
	object DynamicAsset {

		const val DYNAMIC_ASSET_STATUS = "DYNAMIC_ASSET_STATUS"
		const val DYNAMIC_ASSET_DOWNLOAD_STATUS = "DYNAMIC_ASSET_DOWNLOAD_STATUS"
		const val DFM_RN_DOWNLOAD = "DFM_RN_DOWNLOAD"
		const val DYNAMIC_ASSET_DOWNLOAD_COUNT = "DYNAMIC_ASSET_DOWNLOAD_COUNT"

	}

	object AssetDelivery {

		/**
		 * Name of an asset pack, given as plain text.
		 */
		const val  MEC_DYNAMIC_ASSET_NAME= "dynamicRNAssetPack"

	}

	// Fallback AB config used when the remote config is unavailable
	object ABConfig {
		const val RC_DEFAULT_AB_ZK_CONFIG = "{\n  \"testimonial\": [\n    {\n      \"header\": \"Player One\",\n      \"title\": \"Andhra Pradesh\",\n      \"imageUrl\": \"https://assets.example/testimonial_1.jpg\",\n      \"content\": \"I have won \u20b925,000 in Depositor's Delight Tournament. Fabulous bonus offers! They always have something for everyone.\"\n    },\n    {\n      \"header\": \"Player Two\",\n      \"title\": \"Maharashtra\",\n      \"imageUrl\": \"https://assets.example/testimonial_2.jpg\",\n      \"content\": \"I won \u20b960,000 in last week. The best part is, you always find a table with 6 players & the gaming experience is exciting.\"\n    },\n    {\n      \"header\": \"Player Three\",\n      \"title\": \"Tamilnadu\",\n      \"imageUrl\": \"https://assets.example/testimonial_3.jpg\",\n      \"content\": \"Anytime I login, I find thousands of players online so I can start playing any game option immediately.\"\n    }\n  ],\n  \"registrationMode\": \"REGISTER\",\n  \"isMobileFieldVisible\": true,\n  \"isBREVisible\": true,\n  \"isPaymentLogoVisibile\": true,\n  \"bonusText1\": \"\",\n  \"bonusText2\": \"Cash Bonus inside*\",\n  \"bonusAmount\": 0,\n  \"mobile_mandatory_ab_path\": \"TEST_PATH_2\",\n  \"animation_validation_ab_path\": \"CONTROL_PATH\",\n  \"paj2_baf_ab_path\": \"CONTROL_PATH\",\n  \"paj2_registration_fields_order\": \"CONTROL_PATH\"\n}"
	}

	/**
	 * Eight application ids in four pairs; each stage id is its base id with ".stage" appended,
	 * checked for all four pairs.
	 */
	object PackageName {
		const val MEC_NPS = "com.my11circle.android"
		const val MEC_NPS_STAGE = "com.my11circle.android.stage"
		const val RC_NPS = "apps.rummycircle.com.mobilerummy"
		const val RC_NPS_STAGE = "apps.rummycircle.com.mobilerummy.stage"
		const val MEC_PS = "com.bralanor.my11circle.fantasycricket"
		const val MEC_PS_STAGE = "com.bralanor.my11circle.fantasycricket.stage"
		const val RC_PS = "com.bralanor.rummycircle.rummy"
		const val RC_PS_STAGE = "com.bralanor.rummycircle.rummy.stage"

	}

}
