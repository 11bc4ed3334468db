/*
 * Maps the app's own permission names to Android manifest permission strings, sorts a permission's
 * current state into one of four result strings, and shows a rationale dialog or a deny snackbar
 * on whichever activity is active. checkForRationalDialog resolves the manifest string through
 * fetchSystemPermissionCode before it queries the system. launchRuntimePermissionDialog picks a
 * host activity from KrakenApplication in a fixed order and shows a dialog fragment under one
 * shared tag. showDenyToast either forwards the request to the RN side as an event or builds a
 * native snackbar through showSnackBar. The singleton keeps the last snackbar in permissionToast,
 * and its own onClick, attached as that snackbar's action, dismisses it.
 */
package com.bralanor.coregame.common.utility.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

import org.json.JSONObject

/**
 * The object is both a singleton and a click listener, so showDenyToast can pass itself as the
 * snackbar action and have onClick dismiss the snackbar it just built.
 */
object PermissionUtility : View.OnClickListener {


    private const val TAG = "PermissionUtility"
    /**
     * Holds only the most recently built snackbar. Each showSnackBar call overwrites it, so
     * onClick can dismiss only the latest one and never an earlier one that is still on screen.
     */
    private var permissionToast: Snackbar? = null

    /**
     * Scales by densityDpi relative to the 160 dpi baseline. For example, 48 dp on a 480 dpi
     * screen gives 48 * (480 / 160) = 144 px.
     */
    private fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return dp * (metrics.densityDpi / 160f)
    }


    /**
     * Origin arrives in two forms: originOrdinal is the enum and origin is its raw int. The style
     * check below reads both, so a caller must pass a consistent pair.
     */
    private fun showSnackBar(
            activity: Activity,
            view: View,
            difStringId: Int,
            snackbarPositiveActionId: Int,
            listener: View.OnClickListener,
            originOrdinal: MEC_ORIGIN_IDS,
            origin: Int,
    ) {
        // Returns before building anything for a finishing activity, so permissionToast keeps its
        // previous snackbar in that case.
        if (activity.isFinishing) return
        // LENGTH_INDEFINITE keeps the snackbar on screen until its action is tapped or dismiss is
        // called, which makes the listener's dismiss the normal way to close it.
        permissionToast = Snackbar.make(view, difStringId, (Snackbar.LENGTH_INDEFINITE))
                .apply {
                    setAction(
                            context.getText(snackbarPositiveActionId),
                            listener
                    )
                }

        permissionToast!!.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE)

        // The carrom-style background and title colour apply when the enum is one of three values
        // or the raw int is one of the two poker KYC ordinals. Every other origin gets the default
        // background with white text.
        if (originOrdinal == MEC_ORIGIN_IDS.MEC_KYC_CAMERA || originOrdinal == MEC_ORIGIN_IDS.MEC_KYC_STORAGE
                || originOrdinal == MEC_ORIGIN_IDS.CARROM_ADD_CASH || origin == MEC_ORIGIN_IDS.POKER_KYC_STORAGE.ordinal
                || origin == MEC_ORIGIN_IDS.POKER_KYC_CAMERA.ordinal) {
            permissionToast?.view?.background = ContextCompat.getDrawable(KrakenApplication.applicationContext, R.drawable.bg_myc_permission_toast_carrom)
            permissionToast?.let {
                val color = KrakenApplication.applicationContext.resources.getColor(R.color.myc_perm_title_text_color)
                // Assumes the snackbar's first child is a SnackbarContentLayout. If the layout
                // differs, the cast throws ClassCastException.
                val snackbarLayout = (permissionToast!!.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
                snackbarLayout.messageView.setTextColor(color)
            }
        } else {
            permissionToast?.view?.background = ContextCompat.getDrawable(KrakenApplication.applicationContext, R.drawable.bg_myc_permission_toast)
            permissionToast?.let {
                val color = KrakenApplication.applicationContext.resources.getColor(R.color.white)
                val snackbarLayout = (permissionToast!!.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
                snackbarLayout.messageView.setTextColor(color)
            }
        }

        // Moves the snackbar 48 dp up from its normal bottom position, with the pixel value taken
        // from convertDpToPixel for this activity's density.
        permissionToast?.view?.translationY = -convertDpToPixel(48f, activity)
        // The non-null cast throws if the snackbar view or the action view is missing, so the
        // standard snackbar_action id must exist in the inflated layout.
        val btn_permission = permissionToast?.view?.findViewById<View>(R.id.snackbar_action) as TextView
        btn_permission.let {
            it.setTextSize(13.0f)
            it.setTypeface(it.typeface, Typeface.BOLD)
            it.isAllCaps = false
        }
        // Same requirement for the message view: a missing snackbar_text view makes this cast
        // throw.
        val txt_permission = permissionToast?.view?.findViewById<View>(R.id.snackbar_text) as TextView


        txt_permission.let {
            it.setTextSize(12.0f)
            // Caps the message at four lines so longer deny texts are cut off rather than growing
            // the bar.
            it.maxLines = 4
        }

        // The action colour is set after the origin branch, so it is the same for every origin.
        permissionToast?.let {
            val color = KrakenApplication.applicationContext.resources.getColor(R.color.perm_toast_action_text_color)
            val snackbarLayout = (permissionToast!!.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
            snackbarLayout.actionView.setTextColor(color)
        }


        permissionToast?.show()

    }


    /**
     * Returns "GRANTED", "PERMISSION_FIRST_TIME_ASK", "RATIONAL" or "HARD_DENIED". Worked case:
     * FINE_LOCATION denied, isFirstTimeAsk true, API 31+, no system rationale, coarse location
     * granted and rationaleShown false gives "RATIONAL".
     */
    fun checkForRationalDialog(activity: Activity,
                               permissionName: String, isFirstTimeAsk: Boolean): String {
        var isRational = ""

        // An unknown permissionName makes fetchSystemPermissionCode throw, and that exception
        // leaves this method uncaught.
        val permissionCode = fetchSystemPermissionCode(permissionName)

        val permissionStatus = ContextCompat.checkSelfPermission(activity, permissionCode)

        Logger.d(TAG, "permissionName = $permissionName")
        Logger.d(TAG, "permissionCode = $permissionCode and permissionStatus = $permissionStatus")

        // The granted check runs first, so a granted permission returns "GRANTED" whatever
        // isFirstTimeAsk is.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            // Permission already granted
            Logger.d(TAG, "checkForRationalDialog :: Permission Already Granted")
            isRational = "GRANTED"
        } else if (!isFirstTimeAsk) {
            // Permission not yet asked
            Logger.d(
                    TAG,
                    "checkForRationalDialog :: Permission Never Asked. First time asking this permission."
            )
            // Reached only when the permission is not granted and isFirstTimeAsk is false. The
            // system rationale state is not consulted on this path.
            isRational = "PERMISSION_FIRST_TIME_ASK"
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permission denied
            // Check to see if rational dialog required
            if (activity.shouldShowRequestPermissionRationale(permissionCode)) {
                isRational = "RATIONAL"
                // Permission soft denied. Show rational
                Logger.d(TAG, "checkForRationalDialog :: Permission Soft denied.")
            } else {
                // On API 31+ a fine-location request with no system rationale is checked again
                // against coarse location before it is classed as hard denied.
                if (permissionCode == "android.permission.ACCESS_FINE_LOCATION" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Logger.d(
                        TAG,
                        "Upgrade Loc Check"
                    )
                    val isCoarseLocationGranted = ContextCompat.checkSelfPermission(
                        activity,
                        "android.permission.ACCESS_COARSE_LOCATION"
                    ) == PackageManager.PERMISSION_GRANTED
                    Logger.d(
                        TAG,
                        "upgrade:: isCoarseLocationGranted:: $isCoarseLocationGranted && rational = ${
                            activity.shouldShowRequestPermissionRationale(
                                permissionCode
                            )
                        }"
                    )
                    // A granted coarse permission yields "RATIONAL" only while the rationaleShown
                    // preference is false. Once that flag is set, the same state returns
                    // "HARD_DENIED".
                    if (isCoarseLocationGranted && !PreferenceManager.getInstance().rationaleShown){
                        isRational = "RATIONAL"
                    } else {
                        isRational = "HARD_DENIED"
                    }

                } else {
                    Logger.d(
                        TAG,
                        "checkForRationalDialog :: Permission denied permanently. Need to open the Setting Dailog."
                    )
                    isRational = "HARD_DENIED"
                }
            }
        } else {
            // This branch covers devices below API 23 where the permission is not granted and
            // isFirstTimeAsk is true. It always ends as "HARD_DENIED".
            Logger.d(
                    TAG,
                    "checkForRationalDialog :: Permission denied permanently. Need to open the Setting Dailog."
            )
            isRational = "HARD_DENIED"
        }
        return isRational
    }

    /**
     * Collapses permission names into group names. For example, both storage names give "STORAGE"
     * and both location names give "LOCATION". Any other name, such as "NOTIFICATION", is returned
     * unchanged.
     */
    fun convertPermissionNameIntoType(permissionName: String): String {
        Logger.d(
                TAG,
                "convertPermissionNameIntoType :: Permission Name is :: $permissionName"
        )
        when (permissionName) {
            "READ_EXTERNAL_STORAGE",
            "WRITE_EXTERNAL_STORAGE", -> return "STORAGE"
            "COARSE_LOCATION", "FINE_LOCATION", -> return "LOCATION"
            "CAMERA", -> return "CAMERA"
            "CONTACTS", -> return "CONTACTS"
            else -> return permissionName
        }
    }


    /**
     * A null or unlisted permissionType reaches the else branch and throws. On API 33+ the three
     * storage names all resolve to READ_MEDIA_IMAGES.
     */
    fun fetchSystemPermissionCode(permissionType: String?): String {
        Logger.d(TAG, "permissionType = $permissionType")
        // Below API 33, "NOTIFICATION" returns the literal "NOTIFICATION" rather than a manifest
        // constant, so callers receive that string as the code.
        val permission = when (permissionType) {
            "READ_PHONE_STATE" -> {
                Manifest.permission.READ_PHONE_STATE
            }
            "NOTIFICATION" -> {
                /**
                 * POST_NOTIFICATIONS is only available from API level 33
                 * */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    "android.permission.POST_NOTIFICATIONS"
                } else "NOTIFICATION"
            }
            "STORAGE" -> if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
            "WAKE_LOCK" -> {
                Manifest.permission.WAKE_LOCK
            }
            "CALL_PHONE" -> {
                Manifest.permission.CALL_PHONE
            }
            "NETWORK_STATE" -> {
                Manifest.permission.ACCESS_NETWORK_STATE
            }
            "READ_SMS" -> {
                Manifest.permission.READ_SMS
            }
            "COARSE_LOCATION" -> {
                Manifest.permission.ACCESS_COARSE_LOCATION
            }
            "RECEIVE_SMS" -> {
                Manifest.permission.RECEIVE_SMS
            }
            "CONTACTS" -> {
                Manifest.permission.READ_CONTACTS
            }
            "READ_EXTERNAL_STORAGE" -> {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    Manifest.permission.READ_MEDIA_IMAGES
                } else {
                    Manifest.permission.READ_EXTERNAL_STORAGE
                }
            }
            "CHANGE_WIFI_STATE" -> {
                Manifest.permission.CHANGE_WIFI_STATE
            }
            "BLUETOOTH" -> {
                Manifest.permission.BLUETOOTH
            }
            "WRITE_CONTACTS" -> {
                Manifest.permission.WRITE_CONTACTS
            }
            "GET_ACCOUNTS" -> {
                Manifest.permission.GET_ACCOUNTS
            }
            "WRITE_CALENDAR" -> {
                Manifest.permission.WRITE_CALENDAR
            }
            "RECORD_AUDIO" -> {
                Manifest.permission.RECORD_AUDIO
            }
            "FINE_LOCATION" -> {
                Manifest.permission.ACCESS_FINE_LOCATION
            }
            "VIBRATE" -> {
                Manifest.permission.VIBRATE
            }
            "READ_CALENDAR" -> {
                Manifest.permission.READ_CALENDAR
            }
            "READ_CALL_LOG" -> {
                Manifest.permission.READ_CALL_LOG
            }
            "CHANGE_NETWORK_STATE" -> {
                Manifest.permission.CHANGE_NETWORK_STATE
            }
            "WRITE_EXTERNAL_STORAGE" -> {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    Manifest.permission.READ_MEDIA_IMAGES
                } else {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }
            }
            "WIFI_STATE" -> {
                Manifest.permission.ACCESS_WIFI_STATE
            }
            "CAMERA" -> {
                Manifest.permission.CAMERA
            }
            else -> throw Exception("Incorrect Permission Request Code...")
        }
        return permission
    }

    /**
     * Tries hosts in order: the add-cash activity, then the webview activity (only while the
     * addCashPermission flag is false), then a current activity whose class name contains
     * "Splash", then a Unity activity, and otherwise the current activity as an AppCompatActivity.
     * Only that last branch passes isRational and uses the support fragment manager.
     */
    fun launchRuntimePermissionDialog(permissionType: String, isRational:Boolean, isAfterSystem: Boolean, originId: Int, originalCallbackInfo: String, metaData: String)  {
        Logger.d(TAG, "launchRuntimePermissionDialog")
        val addCashPermissionActivity = KrakenApplication.addCashPermissionActivity
        if (addCashPermissionActivity != null && !addCashPermissionActivity.isFinishing){
            Logger.d(TAG, "addCashPermissionActivity")
            val ft = addCashPermissionActivity.fragmentManager.beginTransaction()
            // The existing dialog under the shared tag is removed in the same transaction that
            // adds the new one, so each host shows one permission dialog at a time.
            val prev = addCashPermissionActivity.fragmentManager.findFragmentByTag("runtime_permission_dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            val addCashPermissionDialog = RCPermissionRationaleDialogFragment.newInstance(originId, isAfterSystem, permissionType, originalCallbackInfo, metaData)
            // A cancelable dialog can be dismissed with back or an outside tap without the user
            // making a choice.
            addCashPermissionDialog.isCancelable = true
            addCashPermissionDialog.show(ft, "runtime_permission_dialog")
        }
        else {
            val webview = KrakenApplication.webviewActivity
            // A live webview is skipped while KrakenApplication.addCashPermission is true, and the
            // call falls through to the splash, Unity and default branches.
            if (webview != null && !webview.isFinishing && !KrakenApplication.addCashPermission){
                Logger.d(TAG, "webviewActivity")
                val ft = webview.fragmentManager.beginTransaction()
                val prev = webview.fragmentManager.findFragmentByTag("runtime_permission_dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                val rcPermissionDailog = RCPermissionRationaleDialogFragment.newInstance(originId, isAfterSystem, permissionType, originalCallbackInfo, metaData)
                rcPermissionDailog.isCancelable = true
                rcPermissionDailog.show(ft, "runtime_permission_dialog")
            }
            else {
                val splash = KrakenApplication.currentActivity
                // The splash host is recognised only by its class name containing "Splash", so
                // renaming that activity class removes it from this branch.
                if (splash != null && splash.javaClass.name.contains(("Splash"))
                     && !splash.isFinishing){

                    Logger.d(TAG, "Splash")
                    val ft = splash.fragmentManager.beginTransaction()
                    val prev = splash.fragmentManager.findFragmentByTag("runtime_permission_dialog")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    val rcPermissionDailog = RCPermissionRationaleDialogFragment.newInstance(originId, isAfterSystem, permissionType, originalCallbackInfo, metaData)
                    rcPermissionDailog.isCancelable = true
                    rcPermissionDailog.show(ft, "runtime_permission_dialog")
                }
                else {
                    if (DynamicFeatureCommunicator.checkIfActivityUnity(KrakenApplication.currentActivity)){
                        Logger.d(TAG, "Unity")
                        // The cast throws if currentActivity is null. This branch uses the
                        // platform fragment manager, not the support one.
                        val unity = KrakenApplication.currentActivity as Activity
                        unity.let { it ->
                            if (!it.isFinishing) {
                                val ft = it.fragmentManager.beginTransaction()
                                val prev = it.fragmentManager.findFragmentByTag("runtime_permission_dialog")
                                if (prev != null) {
                                    ft.remove(prev)
                                }
                                val rcPermissionDailog = RCPermissionRationaleDialogFragment.newInstance(originId, isAfterSystem, permissionType, originalCallbackInfo, metaData)
                                rcPermissionDailog.isCancelable = true
                                rcPermissionDailog.show(ft, "runtime_permission_dialog")
                            }
                        }
                    } else {
                        // This fallback throws if currentActivity is null or is not an
                        // AppCompatActivity.
                        val activity = KrakenApplication.currentActivity as AppCompatActivity
                        activity.let { it ->
                            if (!it.isFinishing) {
                                val ft = it.supportFragmentManager.beginTransaction()
                                val prev = it.supportFragmentManager.findFragmentByTag("runtime_permission_dialog")
                                if (prev != null) {
                                    ft.remove(prev)
                                }
                                // Snakes-and-ladders and ludo launch origins (ordinals 16 and 17)
                                // get the PC dialog; every other origin gets the MEC dialog.
                                when (originId) {
                                    MEC_ORIGIN_IDS.SNL_LAUNCH.ordinal, MEC_ORIGIN_IDS.LUDO_LAUNCH.ordinal -> {
                                        val rcPermissionDailog = PCPermissionRationaleDialogFragment.newInstance(isRational, originId, isAfterSystem, permissionType, originalCallbackInfo, metaData)
                                        rcPermissionDailog.isCancelable = true
                                        rcPermissionDailog.show(ft, "runtime_permission_dialog")
                                    }
                                    else -> {
                                        val rcPermissionDailog = MECPermissionRationaleDialogFragment.newInstance(isRational, originId, isAfterSystem, permissionType, originalCallbackInfo, metaData)
                                        rcPermissionDailog.isCancelable = true
                                        rcPermissionDailog.show(ft, "runtime_permission_dialog")
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Dismisses only the snackbar currently held in permissionToast, whichever view was clicked.
     */
    override fun onClick(v: View) {
        if (permissionToast != null) {
            permissionToast?.dismiss()
        }

    }



    /**
     * For an RN activity, sends a DRN_SHOW_SNACKBAR event carrying originId and permissionName as
     * a JSON string. Otherwise a native snackbar is shown only on Unity or fullscreen webview
     * activities; any other activity gets no root view and nothing is shown.
     */
    fun showDenyToast(originId: Int, permissionName: String, currentActivity: Activity) {
        if (DynamicFeatureCommunicator.checkIfRNActivity(currentActivity)) {
            val eventInfo = EventInfo("DRN_SHOW_SNACKBAR")
            val metaData = EventInfo("na", "na")
            val eventData = JSONObject()
            eventData.put("originId", originId)
            eventData.put("permissionName", permissionName)
            DynamicFeatureCommunicator.sendMessageToRN(PGEvent(eventInfo, eventData.toString(), metaData), "DRN_SHOW_SNACKBAR")

        } else {
            val currentRootView = if (DynamicFeatureCommunicator.checkIfActivityUnity(currentActivity))
                currentActivity.window.decorView.rootView
            else if (currentActivity is FullscreenWebviewActivity)
                currentActivity.window.decorView.rootView
            else null

            // Zero is the "no message" sentinel. Names not listed below, such as "COARSE_LOCATION"
            // or "NOTIFICATION", leave it at zero and no snackbar appears.
            var message = 0
            val nativeUtil = NativeUtil

            // Converts the int origin back to the enum so the storage text can be chosen by
            // origin.
            val enumId = nativeUtil.assignMECOriginIdFromItsOrdinal(originId)
            if (currentRootView != null) {
                when (permissionName) {

                    "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE" -> {
                        // Update-storage origins get the upgrade text and the team-download origin
                        // gets the download text. Every other origin, not only KYC ones, falls
                        // back to the KYC storage text.
                        message = if (enumId == MEC_ORIGIN_IDS.MEC_UPDATE_STORAGE ||
                                enumId == MEC_ORIGIN_IDS.POKER_UPDATE_STORAGE) {
                            R.string.storage_deny_toast_upgrade_txt
                        } else if (enumId == MEC_ORIGIN_IDS.DOWNLOAD_TEAM_STORAGE) {
                            R.string.storage_deny_toast_download_txt
                        } else {
                            R.string.storage_deny_toast_kyc_txt
                        }
                    }
                    "CAMERA" -> message = R.string.camera_deny_toast_txt


                    "FINE_LOCATION" -> {
                        // On API 31+ fine location is paired with coarse location (see
                        // checkForRationalDialog), so a separate precise-location text is used
                        // there.
                        message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            R.string.precise_location_deny_toast_txt
                        } else {
                            R.string.location_deny_toast_txt
                        }
                    }

                    "CONTACTS" -> message = R.string.contacts_deny_toast_txt
                }

                if (message != 0) { //0 means blank/no message required
                    // Passes both the enum and the raw originId, so showSnackBar's int-based poker
                    // KYC checks also see the original value.
                    showSnackBar(
                        currentActivity,
                        currentRootView.rootView,
                        message,
                        R.string.got_it_permission_toast,
                        this,
                        nativeUtil.assignMECOriginIdFromItsOrdinal(originId),
                        originId)
                }
            }
        }
    }


    /**
     * The first four names match the group strings returned by convertPermissionNameIntoType.
     */
    enum class PERMISSION_TYPE {
        LOCATION, STORAGE, CAMERA, CONTACTS, NOTIFICATION
    }

    /**
     * These ordinals travel as the int originId through the methods above. For example, SNL_LAUNCH
     * is 16 and LUDO_LAUNCH is 17. Inserting or reordering entries changes every later ordinal,
     * and with it the branches that callers' ints select.
     */
    enum class MEC_ORIGIN_IDS {
        MEC_JOIN_CONTEST,
        MEC_ADD_CASH,
        MEC_JOIN_PRIVATE_CONTEST,
        VALIDATE_VPA,
        MEC_BAF_CONTACT,
        MEC_KYC_CAMERA,
        MEC_KYC_STORAGE,
        MEC_SPLASH,
        MEC_UPDATE_STORAGE,
        MEC_PENNY_DROP_STORAGE,
        CARROM_PLAY_NOW,
        CARROM_ALREADY_PLAYING,
        CARROM_ADD_CASH,
        CARROM_INSUFFICIENCE_ADD_CASH,
        DOWNLOAD_TEAM_STORAGE,
        POKER_LAUNCH,
        SNL_LAUNCH,
        LUDO_LAUNCH,
        DEFAULT,
        POKER_SPLASH,
        POKER_KYC_STORAGE,
        POKER_KYC_CAMERA,
        POKER_UPDATE_STORAGE,
        MEC_MY_PROFILE_PAGE,
        MEC_MY_CONTACTS_PAGE,
        MEC_MY_NETWORK_PAGE,
        MEC_MAIN_LOBBY,
    }

    enum class RATIONALE_VISIBILITY {
        BEFORE_SYSTEM,
        NO_RATIONALE,
        AFTER_SYSTEM;

    }

    /**
     * Carries explicit ids 100 to 126, in declaration order and independent of the ordinal.
     * Because id is a var, code that reassigns it changes what show() returns for every later
     * caller.
     */
    enum class RC_ORIGIN_IDS(var id: Int) {
        RC_BAF_CONTACT(100),
        RC_KYC_CAMERA(101),
        RC_KYC_STORAGE(102),
        RC_ADD_CASH(103),
        RC_REDEEM_JOURNEY(104),
        RC_JOIN_CASH_GAME(105),
        RC_TAKE_SEAT_CASH_GAME(106),
        RC_JOIN_TOURNAMENT(107),
        RC_TAKE_SEAT_TOURNAMENT(108),
        RC_JOIN_PRACTICE_GAME(109),
        RC_TAKE_SEAT_PRACTICE_GAME(110),
        RC_EDS_DRIVEN_ADD_CASH(111),
        RC_AUTO_JOIN_TOURNAMENT(112),
        RC_IN_APP_ADD_CASH(113),
        RC_GT_ADD_CASH(114),
        RC_GT_JOIN_CASH_GAME(115),
        RC_GT_SIDE_ZONE_ADD_CASH(116),
        RC_GT_SIDE_ZONE_REDEEM_JOURNEY(117),
        RC_SPLASH_LOCATION(118),
        RC_UPDATE_STORAGE(119),
        RC_PENNY_DROP_STORAGE(120),
        RC_ROYAL_ENTRY(121),
        RC_GT_JOIN_PRACTICE_GAME(122),
        RC_DEEP_LINK_ADD_CASH(123),
        DEFAULT(124),
        RC_SPLASH_CONTACTS(125),
        RC_SPLASH_NOTIFICATION(126);

        fun show(): Int {
            return id
        }

    }

}
