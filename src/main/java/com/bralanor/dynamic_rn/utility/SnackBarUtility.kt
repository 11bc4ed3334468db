/*
 * Shows an indefinite permission-denied bar over the React Native screen after a permission is
 * refused. showDenySnackBar parses the JSON payload, picks a message string from the permission
 * name and origin, and passes it to showSnackBar. showSnackBar builds, styles and shows the bar
 * and stores it in permissionToast. The object itself is the action's click listener, so tapping
 * the action runs onClick. onClick dismisses whichever bar permissionToast holds at that moment,
 * and each new bar replaces that single reference.
 */
package com.bralanor.dynamic_rn.utility

import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.coregame.common.utility.permission.PermissionUtility.MEC_ORIGIN_IDS
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import androidx.core.content.ContextCompat
import org.json.JSONException
import org.json.JSONObject

object SnackBarUtility : View.OnClickListener {

    private val TAG = "SnackBarUtility"
    /**
     * Holds the most recently shown bar. It stays null until a showSnackBar call gets past the
     * finishing check.
     */
    private var permissionToast: Snackbar? = null

    /**
     * Scales the value by the current activity's density over the 160 dpi baseline. For example,
     * 48 dp at 480 dpi gives 48 * 3 = 144 px. It returns 0 when there is no current activity or
     * reading the metrics throws, so the bar is then not shifted.
     */
    private fun convertDpToPixel(i: Float): Float {
        var convertDpToPixel = 0F
        try {
            KrakenApplication.getCurrentActivity()?.let { activity ->
                convertDpToPixel = i * (activity.resources.displayMetrics.densityDpi.toFloat() / 160)
            }
        } catch (e: Exception) {
        }
        return convertDpToPixel
    }

    private fun showSnackBar(
        view: View,
        stringResId: Int,
        actionStringResId: Int,
        listener: View.OnClickListener,
        MEC_ORIGIN: MEC_ORIGIN_IDS,
        origin: Int
    ) {
        // Nothing is shown or stored while the current activity is finishing. A null current
        // activity does not stop the bar.
        if (KrakenApplication.getCurrentActivity()?.isFinishing == true) {
            return
        }
        permissionToast =
            Snackbar.make(view, stringResId, BaseTransientBottomBar.LENGTH_INDEFINITE).apply {
                setAction(this.context.getText(actionStringResId), listener)
            }
        permissionToast?.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE)
        // The poker KYC origins are matched by comparing the raw origin with enum ordinals, and
        // the others by the mapped enum. These origins get the carrom background and title colour,
        // while all other origins get a white message.
        if (MEC_ORIGIN == MEC_ORIGIN_IDS.MEC_KYC_CAMERA
            || origin == MEC_ORIGIN_IDS.POKER_KYC_CAMERA.ordinal
            || origin == MEC_ORIGIN_IDS.POKER_KYC_STORAGE.ordinal
            || MEC_ORIGIN == MEC_ORIGIN_IDS.MEC_KYC_STORAGE
            || MEC_ORIGIN == MEC_ORIGIN_IDS.CARROM_ADD_CASH)
        {
            permissionToast?.view?.setBackground(
                ContextCompat.getDrawable(
                    KrakenApplication.getApplicationContext(),
                    R.drawable.bg_myc_permission_toast_carrom
                )
            )
            permissionToast?.let {
                // The bar's view has a SnackbarContentLayout as its first child, which exposes the
                // message and action text views.
                val snackbarTitleTextView = (it.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
                snackbarTitleTextView.messageView.setTextColor(KrakenApplication.getApplicationContext().resources.getColor(
                    R.color.myc_perm_title_text_color))
            }
        }
        else{
            permissionToast?.view?.setBackground(
                ContextCompat.getDrawable(
                    KrakenApplication.getApplicationContext(),
                    R.drawable.bg_myc_permission_toast
                )
            )
            permissionToast?.let {
                val snackbarTitleTextView = (it.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
                val white = KrakenApplication.getApplicationContext().resources.getColor(R.color.white)
                snackbarTitleTextView.messageView.setTextColor(white)
            }
        }

        // Lifts the bar 48 dp above its normal bottom position.
        permissionToast?.view?.translationY = -convertDpToPixel(48.0f)
        val view = permissionToast?.view?.findViewById<View>(com.google.android.material.R.id.snackbar_action) as TextView
        view.let {
            it.textSize = 13.0f
            it.setTypeface(it.typeface, Typeface.BOLD)
            it.isAllCaps = false
        }

        val textView1 = permissionToast?.view?.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        textView1.let {
            it.textSize = 12.0f
            it.maxLines = 4
        }

        permissionToast?.let {
            val snackbarTitleTextView = (it.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
            val actionColor = KrakenApplication.getApplicationContext().resources.getColor(R.color.perm_toast_action_text_color)
            snackbarTitleTextView.actionView.setTextColor(actionColor)
        }

        permissionToast?.show()
    }


    /**
     * Ignores which view was clicked and dismisses the bar currently held. It does nothing if no
     * bar has been shown.
     */
    override fun onClick(v: View?) {
        if (permissionToast != null) {
            permissionToast?.let {
                it.dismiss()
            }
        }
    }

    /**
     * Throws JSONException for a payload that is not a JSON object. A missing originId becomes 0,
     * and a missing permissionName becomes an empty string, which maps to no message.
     */
    @Throws(JSONException::class)
    fun showDenySnackBar(payload: String) {
        val origin = JSONObject(payload).optInt("originId")

        val permissionWhichDenied =
            JSONObject(payload).optString("permissionName")
        // The current activity must be an RNActivity, otherwise this cast throws.
        val activity = KrakenApplication.getCurrentActivity() as RNActivity
        val reactRootView = activity.getReactRootView()
        val mecOriginId = NativeUtil.assignMECOriginIdFromItsOrdinal(origin)

        // A value of 0 means no message. FINE_LOCATION on API 31 or later picks the
        // precise-location text. Storage permissions pick the update, download or KYC text
        // depending on the origin.
        val populateId = when {
            reactRootView != null && permissionWhichDenied != null -> {
                when (permissionWhichDenied) {
                    "CAMERA" -> R.string.camera_deny_toast_txt
                    "FINE_LOCATION" -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            R.string.precise_location_deny_toast_txt
                        } else {
                            R.string.location_deny_toast_txt
                        }
                    }
                    "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE" ->
                        when (mecOriginId) {
                            PermissionUtility.MEC_ORIGIN_IDS.POKER_UPDATE_STORAGE, PermissionUtility.MEC_ORIGIN_IDS.MEC_UPDATE_STORAGE -> R.string.storage_deny_toast_upgrade_txt
                            PermissionUtility.MEC_ORIGIN_IDS.DOWNLOAD_TEAM_STORAGE -> R.string.storage_deny_toast_download_txt
                            else -> R.string.storage_deny_toast_kyc_txt
                        }
                    "CONTACTS" -> R.string.contacts_deny_toast_txt
                    else -> 0
                }
            }
            else -> 0
        }

        // The bar is attached to the React root view's root view, and only when a message was
        // found.
        reactRootView?.takeIf { populateId != 0 }?.let {
            showSnackBar(
                it.rootView,
                populateId,
                R.string.got_it_permission_toast,
                this,
                NativeUtil.assignMECOriginIdFromItsOrdinal(origin),
                origin
            )
        }
    }
}
