/*
 * Shows a full-screen dialog that explains one runtime permission, in one of two layouts: a
 * rationale card, or a list of settings steps for a permission the user denied permanently.
 * newInstance packs the options into the arguments Bundle. onCreateView copies them into fields,
 * derives permissionCode and uses isHardDeny to pick the layout. One of the two setView methods
 * then fills the icon and texts, keyed by the permissionType string and the originId ordinal.
 * Every tap goes to onClick, and the Back key goes to the listener set in onResume; both slide the
 * card down and act only when the animation ends, either posting a RationalPermissionEvent on
 * KrakenRxBus or opening the app's system settings page.
 */
package com.bralanor.coregame.common.utility.permission

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.viewmodel.CreationExtras

import com.bralanor.coregame.R
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.animation.AnimationUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.permission.models.CustomTypefaceSpan
import com.bralanor.coregame.common.utility.permission.models.RationalPermissionEvent
import com.bralanor.coregame.common.utility.rxbus.KrakenRxBus

/**
 * Implements View.OnClickListener itself, so one onClick serves the buttons and both container
 * layouts of whichever layout was inflated, and tells them apart only by view id.
 */
class MECPermissionRationaleDialogFragment : DialogFragment(), View.OnClickListener {
    /**
     * The card that slides in and out. It is assigned only inside the two setView methods, so
     * onClick and the Back-key handler, which both animate it, depend on one of those methods
     * having got past its activity check.
     */
    internal lateinit var rationaleDialogParent: ConstraintLayout

    // it is true when continue button on show rationale dialog is shown before requesting system permission dialog
    private var isBeforeSystemDialog = false

    // it is true if particular permission was denied with never ask again check box by user
    private var isHardDeny = false
    /**
     * A string key such as "CAMERA" or "FINE_LOCATION" that every when block in this class matches
     * on. A value with no matching branch keeps the defaults: the layout's own icon and empty
     * feature, title and step texts.
     */
    internal lateinit var permissionType: String
    /**
     * Holds the ordinal of a PermissionUtility.MEC_ORIGIN_IDS entry. It is compared against chosen
     * ordinals to pick origin-specific wording, and it is sent as a decimal string in every event.
     */
    internal var originId:Int = 0
    /**
     * Passed through unchanged into each RationalPermissionEvent. It is read with a default of "",
     * so a missing argument becomes an empty string.
     */
    internal lateinit var originalCallbackInfo:String
    /**
     * Like originalCallbackInfo, it is only carried into the events and defaults to "" when
     * absent.
     */
    internal lateinit var metadata:String
    /**
     * Not passed by newInstance. onCreateView derives it from permissionType through
     * PermissionUtility.fetchSystemPermissionCode, and only when arguments are present.
     */
    internal  lateinit var permissionCode:String

    companion object {

        /**
         * Builds the fragment and stores every option in its arguments Bundle. The keys must match
         * the ones onCreateView reads; the last two keys are lowercase and the others uppercase,
         * so a change to either side has to be mirrored on the other.
         */
        fun newInstance(isBeforeSystemDialog: Boolean, originId:Int,
                        isHardDeny: Boolean, permissionType: String,
                        originalCallbackInfo:String, metadata:String): MECPermissionRationaleDialogFragment {
            val mecPermissionRationaleDialogFragment = MECPermissionRationaleDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("IS_BEFORE_SYSTEM_DIALOG", isBeforeSystemDialog)
            bundle.putInt("ORIGIN_ID", originId)
            bundle.putBoolean("IS_HARD_DENY", isHardDeny)
            bundle.putString("PERMISSION_TYPE", permissionType)
            bundle.putString("originalCallbackInfo", originalCallbackInfo)
            bundle.putString("metadata", metadata)
            mecPermissionRationaleDialogFragment.arguments = bundle
            return mecPermissionRationaleDialogFragment
        }
    }

    /**
     * Returns the media-access wording on API 33 (TIRAMISU) and later and the storage wording
     * below that. It yields "" when the fragment has no activity.
     */
    private fun getStoragePermissionText(): String {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            activity?.resources?.getString(R.string.media_access_need_txt) ?: ""
        } else{
            activity?.resources?.getString(R.string.storage_access_need_txt) ?: ""
        }
    }

    /**
     * Applies the same API 33 split to the short feature name. That name is highlighted inside the
     * denial sentence and placed on the steps header.
     */
    private fun getStoragePermissionTitleText(): String {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            activity?.resources?.getString(R.string.media_access_txt) ?: ""
        } else{
            activity?.resources?.getString(R.string.storage_access_txt) ?: ""
        }
    }

    /**
     * Fills the permanent-deny layout: the icon, a sentence saying access was denied with the
     * feature name coloured and bold, a two-line header, five instruction steps and two buttons.
     * If the activity is gone or finishing it returns before touching any view.
     */
    private fun setViewMyCPermanentDenyDialog(rootView: View)
    {
        val activity = activity
        if (activity == null || activity.isFinishing)
            return
        // Assigned before anything else so onClick and the Back-key handler can later animate this
        // same card out. The slide-up starts now while the texts below are still being filled.
        rationaleDialogParent = rootView.findViewById<View>(R.id.permission_layout)!! as ConstraintLayout
        AnimationUtility.slideUp(rationaleDialogParent, activity)

        val regularTypeFace = NativeUtil.getRobotoRegularFont(activity.baseContext)
        val boldTypeFace = NativeUtil.getRobotoBoldFont(activity.baseContext)

        val ivPermIcon = rootView.findViewById<View>(R.id.iv_permission)!! as ImageView
        // Zero is the "no match" marker. For an unknown permissionType the guard below leaves the
        // image the layout already declares.
        var iconId = 0
        when (permissionType) {
            "READ_EXTERNAL_STORAGE" -> iconId = R.drawable.perm_storage_icon
            "WRITE_EXTERNAL_STORAGE" -> iconId = R.drawable.perm_storage_icon
            "COARSE_LOCATION" -> iconId = R.drawable.location_icon
            "FINE_LOCATION" -> iconId = R.drawable.location_icon
            "CAMERA" -> iconId = R.drawable.perm_camera_icon
            "CONTACTS" -> iconId = R.drawable.perm_contacts_icon
            "WRITE_CALENDAR" -> iconId = R.drawable.calendar_icon
        }
        if (iconId != 0)
            ivPermIcon.setImageResource(iconId)

        val tvAccessDeniedTxt = rootView.findViewById<View>(R.id.access_denied_txt)!! as TextView
        val youHadDeniedAccessTxt = activity.resources.getString(R.string.you_had_denied_txt)
        // Stays "" for types without a branch. The sentence then reads with an empty gap where the
        // feature name would be.
        var accessFeatureTxt = ""
        when (this.permissionType) {
            "READ_EXTERNAL_STORAGE" ->
            {
                accessFeatureTxt = getStoragePermissionTitleText()
            }
            "WRITE_EXTERNAL_STORAGE" ->
            {
                accessFeatureTxt = getStoragePermissionTitleText()
            }
            "COARSE_LOCATION" ->
            {
                accessFeatureTxt = activity.resources.getString(R.string.location_access_txt)
            }
            "FINE_LOCATION" ->
            {
                // On API 31 (S) and later, fine location is described as precise location; older
                // versions reuse the plain location wording that coarse location also uses.
                accessFeatureTxt = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    activity.resources.getString(R.string.precise_location_access_txt)
                }else {
                    activity.resources.getString(R.string.location_access_txt)
                }
            }
            "CAMERA" ->
            {
                accessFeatureTxt = activity.resources.getString(R.string.camera_access_txt)
            }
            "CONTACTS" ->
            {
                accessFeatureTxt = activity.resources.getString(R.string.contacts_access_txt)
            }
            "WRITE_CALENDAR" ->
            {
                accessFeatureTxt = activity.resources.getString(R.string.calendar_access_txt)
            }
        }
        val earlierTxt = activity.resources.getString(R.string.earlier_txt)
        // The three strings are joined with single spaces. With parts "A", "B" and "C", the result
        // is "A B C", where "B" is the feature name that gets styled further down.
        var completeDescription: String = "$youHadDeniedAccessTxt $accessFeatureTxt $earlierTxt"
        // Starts equal to the base sentence, so a type without a branch below is shown with no
        // settings hint appended.
        var subText = completeDescription
        when (this.permissionType) {
            "READ_EXTERNAL_STORAGE" ->
            {
                // The download-team origin gets a download-specific settings hint. Every other
                // origin gets the general storage hint, joined with one space.
                subText =
                    if (originId == PermissionUtility.MEC_ORIGIN_IDS.DOWNLOAD_TEAM_STORAGE.ordinal) {
                        completeDescription.plus(" ").plus(activity.resources.getString(R.string.storage_access_setting_download_txt))
                    } else{
                        completeDescription.plus(" ").plus(activity.resources.getString(R.string.storage_access_setting_txt))
                    }
            }
            "WRITE_EXTERNAL_STORAGE" ->
            {
                subText =
                    if (originId == PermissionUtility.MEC_ORIGIN_IDS.DOWNLOAD_TEAM_STORAGE.ordinal) {
                        completeDescription.plus(" ").plus(activity.resources.getString(R.string.storage_access_setting_download_txt))
                    } else{
                        completeDescription.plus(" ").plus(activity.resources.getString(R.string.storage_access_setting_txt))
                    }
            }

            "FINE_LOCATION" ->
            {
                // The two contest-join origins and the two carrom play origins share the join
                // wording. Any other origin falls to the general location hint; coarse location
                // below repeats the same rule.
                subText = if (originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_JOIN_CONTEST.ordinal
                    || originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_JOIN_PRIVATE_CONTEST.ordinal
                    || originId == PermissionUtility.MEC_ORIGIN_IDS.CARROM_PLAY_NOW.ordinal
                    || originId == PermissionUtility.MEC_ORIGIN_IDS.CARROM_ALREADY_PLAYING.ordinal) {
                    completeDescription.plus(" ").plus(activity.resources.getString(R.string.location_access_setting_join_txt))
                } else{
                    completeDescription.plus(" ").plus(activity.resources.getString(R.string.location_access_setting_txt))
                }
            }
            "COARSE_LOCATION" ->
            {
                subText = if (originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_JOIN_CONTEST.ordinal
                    || originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_JOIN_PRIVATE_CONTEST.ordinal
                    || originId == PermissionUtility.MEC_ORIGIN_IDS.CARROM_PLAY_NOW.ordinal
                    || originId == PermissionUtility.MEC_ORIGIN_IDS.CARROM_ALREADY_PLAYING.ordinal) {
                    completeDescription.plus(" ").plus(activity.resources.getString(R.string.location_access_setting_join_txt))
                } else{
                    completeDescription.plus(" ").plus(activity.resources.getString(R.string.location_access_setting_txt))
                }
            }
            "CAMERA" ->
            {
                subText = completeDescription.plus(" ").plus(activity.resources.getString(R.string.camera_access_setting_txt))
            }
            "CONTACTS" ->
            {
                subText = completeDescription.plus(" ").plus(activity.resources.getString(R.string.contacts_access_setting_txt))
            }
            "WRITE_CALENDAR" ->
            {
                subText = completeDescription.plus(" ").plus(activity.resources.getString(R.string.calendar_access_setting_txt))
            }
        }
        // From here on completeDescription holds the full text with its hint, and the span offsets
        // below are computed against it.
        completeDescription = subText
        val sb = SpannableString(completeDescription)
        val ss1: ForegroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.myc_perm_title_text_color))
        // The colour span covers the first occurrence of accessFeatureTxt. For example, with a
        // full text of "A B C hint", the feature "B" gives indexOf 2 and the range 2..3.
        sb.setSpan(ss1, completeDescription.indexOf(accessFeatureTxt), completeDescription.indexOf(accessFeatureTxt) + accessFeatureTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val ss = CustomTypefaceSpan(boldTypeFace)
        // A second span over the same range switches those characters to the bold typeface. The
        // regular typeface set on the view afterwards applies only to the rest of the text.
        sb.setSpan(ss, completeDescription.indexOf(accessFeatureTxt), completeDescription.indexOf(accessFeatureTxt) + accessFeatureTxt.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvAccessDeniedTxt.text = sb
        tvAccessDeniedTxt.typeface = regularTypeFace

        val tvAccessStepsHeader = rootView.findViewById<View>(R.id.access_steps_header)!! as TextView
        val tvText = activity.resources.getString(R.string.follow_settings_txt)
        // Picks the feature name for the header's second line. Unlike the denial sentence, fine
        // location always uses the plain location wording here, whatever the API level.
        val tvSubTxt: String = when (this.permissionType) {
            "READ_EXTERNAL_STORAGE" ->
            {
                getStoragePermissionTitleText()
            }
            "WRITE_EXTERNAL_STORAGE" ->
            {
                getStoragePermissionTitleText()
            }
            "CAMERA" ->
            {
                activity.resources.getString(R.string.camera_access_txt)
            }
            "CONTACTS" ->
            {
                activity.resources.getString(R.string.contacts_access_txt)
            }
            "WRITE_CALENDAR" ->
            {
                activity.resources.getString(R.string.calendar_access_txt)
            }
            "FINE_LOCATION" ->
            {
                activity.resources.getString(R.string.location_access_txt)
            }
            "COARSE_LOCATION" ->
            {
                activity.resources.getString(R.string.location_access_txt)
            }
            else ->
            {
                ""
            }
        }
        // The interpolated values are inserted first and trimIndent then removes the common indent
        // and the blank first and last lines. This leaves the settings instruction and the feature
        // name on two separate lines.
        tvAccessStepsHeader.text = """
                $tvText
                ${tvSubTxt}
                """.trimIndent()
        tvAccessStepsHeader.typeface = boldTypeFace

        val tvAccessStep1 = rootView.findViewById<View>(R.id.access_step_1)!! as TextView
        val accessStep1 = SpannableString(activity.resources.getString(R.string.open_phone_setting))
        val ss11 = CustomTypefaceSpan(boldTypeFace)
        // The bold range runs from the first occurrence of the keyword string to the end of the
        // step. The step string therefore has to contain that keyword, because a missing one makes
        // indexOf return -1, which is not a valid span start. The same rule holds for steps two to
        // four.
        accessStep1.setSpan(ss11, accessStep1.toString().indexOf(activity.resources.getString(R.string.settings_txt)), accessStep1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvAccessStep1.text = accessStep1

        val tvAccessStep2 = rootView.findViewById<View>(R.id.access_step_2)!! as TextView
        val accessStep2 = SpannableString(activity.resources.getString(R.string.go_to_app_manage))
        val ss21 = CustomTypefaceSpan(boldTypeFace)
        accessStep2.setSpan(ss21, accessStep2.toString().indexOf(activity.resources.getString(R.string.app_txt)), accessStep2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvAccessStep2.text = accessStep2

        val tvAccessStep3 = rootView.findViewById<View>(R.id.access_step_3)!! as TextView
        // The third step names the app, and its wording and keyword come from a different string
        // pair depending on FlavorManager.isAnyRCFlavor().
        if(FlavorManager.isAnyRCFlavor()) {
            val accessStep3 = SpannableString(activity.resources.getString(R.string.select_rc_txt))
            val ss31 = CustomTypefaceSpan(boldTypeFace)
            accessStep3.setSpan(ss31, accessStep3.toString().indexOf(activity.resources.getString(R.string.rc_txt)), accessStep3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            tvAccessStep3.text = accessStep3
        }else{
            val accessStep3 = SpannableString(activity.resources.getString(R.string.select_my_c))
            val ss31 = CustomTypefaceSpan(boldTypeFace)
            accessStep3.setSpan(ss31, accessStep3.toString().indexOf(activity.resources.getString(R.string.my_c)), accessStep3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            tvAccessStep3.text = accessStep3
        }

        val tvAccessStep4 = rootView.findViewById<View>(R.id.access_step_4)!! as TextView
        val accessStep4 = SpannableString(activity.resources.getString(R.string.select_permission))
        val ss41 = CustomTypefaceSpan(boldTypeFace)
        accessStep4.setSpan(ss41, accessStep4.toString().indexOf(activity.resources.getString(R.string.permission)), accessStep4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvAccessStep4.text = accessStep4

        // Stays "" for unknown types. The span guard below depends on that to skip styling an
        // empty step.
        var enablePermStr = ""

        when (this.permissionType) {
            "READ_EXTERNAL_STORAGE" ->
            {
                enablePermStr = activity.resources.getString(R.string.enable_permission_storage)
            }
            "WRITE_EXTERNAL_STORAGE" ->
            {
                enablePermStr = activity.resources.getString(R.string.enable_permission_storage)
            }
            "CAMERA" ->
            {
                enablePermStr = activity.resources.getString(R.string.enable_permission_camera)
            }
            "CONTACTS" ->
            {
                enablePermStr = activity.resources.getString(R.string.enable_permission_contacts)
            }
            "WRITE_CALENDAR" ->
            {
                enablePermStr = activity.resources.getString(R.string.enable_permission_calendar)
            }
            "FINE_LOCATION" ->
            {
                // Mirrors the API 31 precise-location split used for the denial sentence, so the
                // step names the same permission the sentence mentions.
                enablePermStr = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    activity.resources.getString(R.string.enable_precise_permission_location)
                }else {
                    activity.resources.getString(R.string.enable_permission_location)
                }
            }
            "COARSE_LOCATION" ->
            {
                enablePermStr = activity.resources.getString(R.string.enable_permission_location)
            }
        }
        // The bold range starts just after the enable keyword. For example, with the keyword at
        // index 0 and length 6 in a 20-character step, characters 6..20 become bold.
        val accessStep5 = SpannableString(enablePermStr)
        val ss51 = CustomTypefaceSpan(boldTypeFace)
        // bold part starts right after the "enable" word
        if (enablePermStr.isNotEmpty()) accessStep5.setSpan(ss51, accessStep5.toString().indexOf(activity.resources.getString(R.string.enable_txt)) + activity.resources.getString(R.string.enable_txt).length, accessStep5.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val tvAccessStep5 = rootView.findViewById<View>(R.id.access_step_5)!! as TextView
        tvAccessStep5.text = accessStep5

        // All five steps get the regular face as their base. The bold CustomTypefaceSpan ranges
        // set above still override it for their own characters.
        tvAccessStep1.typeface = regularTypeFace
        tvAccessStep2.typeface = regularTypeFace
        tvAccessStep3.typeface = regularTypeFace
        tvAccessStep4.typeface = regularTypeFace
        tvAccessStep5.typeface = regularTypeFace

        // This layout's dismiss button reuses the access_not_now_btn id, so onClick handles it
        // exactly like the rationale layout's not-now button.
        val doNotAskBtn = rootView.findViewById<Button>(R.id.access_not_now_btn)!!
        val goToSettingBtn = rootView.findViewById<Button>(R.id.access_go_to_settings_btn)!!

        doNotAskBtn.typeface = boldTypeFace
        goToSettingBtn.typeface = boldTypeFace

        // Both buttons report to this fragment's onClick, which tells them apart only by view id.
        doNotAskBtn.setOnClickListener(this)
        goToSettingBtn.setOnClickListener(this)
        rationaleDialogParent.setOnClickListener(this) // Click listener for parent layout to avoid close of dialog on outside touch
        rootView.findViewById<View>(R.id.rl_myc_parent)!!.setOnClickListener(this) // Click listener on the parent view of our dialog layout to dismiss the dialog same as not now button click
    }

    /**
     * Fills the rationale layout: the icon, a bold title, an explanation chosen by type and
     * origin, and a button row whose shape depends on isBeforeSystemDialog. It uses the same
     * activity guard as the permanent-deny method.
     */
    private fun setViewMyCRationale(rootView: View)
    {
        val activity = activity
        if (activity == null || activity.isFinishing) {
            return
        }
        rationaleDialogParent = rootView.findViewById<View>(R.id.permission_layout)!! as ConstraintLayout
        AnimationUtility.slideUp(rationaleDialogParent, activity)

        val regularTypeFace = NativeUtil.getRobotoRegularFont(activity.baseContext)
        val boldTypeFace = NativeUtil.getRobotoBoldFont(activity.baseContext)

        // Passes the origin ordinal on to NativeUtil. Only this rationale path does so; the
        // permanent-deny path skips the call.
        NativeUtil.assignMECOriginIdFromItsOrdinal(originId)

        val ivPermIcon = rootView.findViewById<View>(R.id.iv_permission)!! as ImageView
        var iconId = 0
        when (permissionType) {
            "READ_EXTERNAL_STORAGE" -> iconId = R.drawable.perm_storage_icon
            "WRITE_EXTERNAL_STORAGE" -> iconId = R.drawable.perm_storage_icon
            "COARSE_LOCATION" -> iconId = R.drawable.location_icon
            "FINE_LOCATION" -> iconId = R.drawable.location_icon
            "CAMERA" -> iconId = R.drawable.perm_camera_icon
            "CONTACTS" -> iconId = R.drawable.perm_contacts_icon
            "WRITE_CALENDAR" -> iconId = R.drawable.calendar_icon
        }
        if (iconId != 0)
            ivPermIcon.setImageResource(iconId)

        val tvAccessNeededTitle = rootView.findViewById<View>(R.id.access_needed_txt)!! as TextView
        var accessNeededTitle: String
        // Storage types use the API-dependent wording from getStoragePermissionText. Both location
        // types share one title, and unknown types get "".
        accessNeededTitle = when (this.permissionType) {
            "READ_EXTERNAL_STORAGE" ->
            {
                getStoragePermissionText()
            }
            "WRITE_EXTERNAL_STORAGE" ->
            {
                getStoragePermissionText()
            }
            "CAMERA" ->
            {
                activity.resources.getString(R.string.camera_access_need_txt)
            }
            "CONTACTS" ->
            {
                activity.resources.getString(R.string.contacts_access_need_txt)
            }
            "WRITE_CALENDAR" ->
            {
                activity.resources.getString(R.string.calendar_access_need_txt)
            }
            "FINE_LOCATION" ->
            {
                activity.resources.getString(R.string.location_access_need_txt)
            }
            "COARSE_LOCATION" ->
            {
                activity.resources.getString(R.string.location_access_need_txt)
            }
            else ->
            {
                ""
            }
        }
        tvAccessNeededTitle.text = accessNeededTitle
        tvAccessNeededTitle.typeface = boldTypeFace

        val tvAccessNeededInfo = rootView.findViewById<View>(R.id.access_needed_info)!! as TextView
        var accessNeededInfo = ""
        when (this.permissionType) {
            "READ_EXTERNAL_STORAGE" ->
            {
                // Three-way choice for storage: the update origin, the download-team origin, and
                // the KYC explanation for every other origin. The write-storage branch below
                // repeats it exactly.
                accessNeededInfo = if (originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_UPDATE_STORAGE.ordinal)
                {
                    activity.resources.getString(R.string.storage_rationale_upgrade_txt)
                } else if (originId == PermissionUtility.MEC_ORIGIN_IDS.DOWNLOAD_TEAM_STORAGE.ordinal)
                {
                    activity.resources.getString(R.string.storage_rationale_download_txt)
                } else
                {
                    activity.resources.getString(R.string.storage_rationale_kyc_txt)
                }
            }
            "WRITE_EXTERNAL_STORAGE" ->
            {
                accessNeededInfo = if (originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_UPDATE_STORAGE.ordinal)
                {
                    activity.resources.getString(R.string.storage_rationale_upgrade_txt)
                } else if (originId == PermissionUtility.MEC_ORIGIN_IDS.DOWNLOAD_TEAM_STORAGE.ordinal)
                {
                    activity.resources.getString(R.string.storage_rationale_download_txt)
                } else
                {
                    activity.resources.getString(R.string.storage_rationale_kyc_txt)
                }
            }
            "CAMERA" ->
            {
                accessNeededInfo = activity.resources.getString(R.string.camera_rationale_txt)
            }
            "CONTACTS" ->
            {
                accessNeededInfo = activity.resources.getString(R.string.contacts_rationale_txt)
            }
            "WRITE_CALENDAR" ->
            {
                accessNeededInfo = activity.resources.getString(R.string.calendar_rationale_txt)
            }
            "FINE_LOCATION" ->
            {
                // The same four join and play origins as in the denial sentence get the join
                // explanation. Every other location origin gets the add-cash explanation.
                accessNeededInfo = if (originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_JOIN_CONTEST.ordinal
                        || originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_JOIN_PRIVATE_CONTEST.ordinal
                        || originId == PermissionUtility.MEC_ORIGIN_IDS.CARROM_PLAY_NOW.ordinal
                        || originId == PermissionUtility.MEC_ORIGIN_IDS.CARROM_ALREADY_PLAYING.ordinal) {
                    activity.resources.getString(R.string.location_rationale_join_txt) } else {
                    activity.resources.getString(R.string.location_rationale_addcash_txt)
                }
            }
            "COARSE_LOCATION" ->
            {
                accessNeededInfo = if (originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_JOIN_CONTEST.ordinal
                        || originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_JOIN_PRIVATE_CONTEST.ordinal
                        || originId == PermissionUtility.MEC_ORIGIN_IDS.CARROM_PLAY_NOW.ordinal
                        || originId == PermissionUtility.MEC_ORIGIN_IDS.CARROM_ALREADY_PLAYING.ordinal) {
                    activity.resources.getString(R.string.location_rationale_join_txt) } else {
                    activity.resources.getString(R.string.location_rationale_addcash_txt)
                }
            }
        }

        tvAccessNeededInfo.text = accessNeededInfo
        tvAccessNeededInfo.typeface = regularTypeFace

        val btnOk = rootView.findViewById<View>(R.id.ok_continue_btn)!! as Button
        val btnNotNow = rootView.findViewById<View>(R.id.access_not_now_btn)!! as Button
        val btnOkRight = rootView.findViewById<View>(R.id.ok_continue_btn_right)!! as Button

        // Before the system dialog only the single continue button shows. Otherwise not-now and a
        // right-hand continue are shown; both continue ids take the same path in onClick.
        if (isBeforeSystemDialog)
        {
            btnOk.visibility = View.VISIBLE
            btnNotNow.visibility = View.GONE
            btnOkRight.visibility = View.GONE
        } else
        {
            btnOk.visibility = View.GONE
            btnNotNow.visibility = View.VISIBLE
            btnOkRight.visibility = View.VISIBLE
        }

        btnOk.typeface = boldTypeFace
        btnNotNow.typeface = boldTypeFace
        btnOkRight.typeface = boldTypeFace

        btnOk.setOnClickListener(this)
        btnNotNow.setOnClickListener(this)
        btnOkRight.setOnClickListener(this)
        rationaleDialogParent.setOnClickListener(this) // Click listener for parent layout to avoid close of dialog on outside touch
        rootView.findViewById<View>(R.id.rl_myc_parent)!!.setOnClickListener(this) // Click listener on the parent view of our dialog layout to dismiss the dialog same as not now button click
    }

    /**
     * Returns empty extras, so any ViewModel built by this fragment's default factory receives no
     * application, SavedStateHandle or arguments through CreationExtras.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    /**
     * Each branch loads a new slide_down animation and does its real work in onAnimationEnd, so
     * nothing happens until the card has slid out. Views whose id matches no branch, such as the
     * card itself, do nothing when tapped.
     */
    override fun onClick(view: View)
    {
        val activity = activity
        val slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down)
        val id = view.id
        // Continue path: the card is hidden and the dialog dismissed. A REQUEST_PERMISSION event
        // with the denied flag false is posted only when isHardDeny is false.
        if (id == R.id.ok_continue_btn || id == R.id.ok_continue_btn_right) {
            slideDownAnimation.setAnimationListener(object : AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    // Hiding the card first stops it from being drawn again in its resting place
                    // between the end of the animation and the dialog going away, unless the
                    // animation keeps its final state.
                    rationaleDialogParent.visibility = View.GONE
                    // The bus event below is sent after dismiss() has been called, so subscribers
                    // react while the dialog is already being removed.
                    dismiss()
                    // if the permission is not permanently denied (deny with never ask again option)
                    if (!isHardDeny) {
                        //send event to kraken to request the system permission dialog
                        KrakenRxBus.sendEvent(RationalPermissionEvent("REQUEST_PERMISSION",permissionCode,permissionType,false,originId.toString(),originalCallbackInfo,metadata))
                        Logger.e("MECDialog", "onAnimationEnd :: Send RxBus event for Ok Button click on Rational Dialog...");
                    }
                }
            })
            rationaleDialogParent.startAnimation(slideDownAnimation)

        } else if (id == R.id.access_not_now_btn || id == R.id.rl_myc_parent)
        {
            // The not-now button and the outer container both post a PERMISSION_ANALYTICS event
            // with the denied flag true. Unlike the continue path, the event here is sent before
            // dismiss().
            if (rationaleDialogParent != null)
            {
                slideDownAnimation.setAnimationListener(object : AnimationListener
                {
                    override fun onAnimationStart(animation: Animation)
                    {
                    }

                    override fun onAnimationRepeat(animation: Animation)
                    {
                    }

                    override fun onAnimationEnd(animation: Animation)
                    {
                        rationaleDialogParent.visibility = View.GONE
                        //send deny event to Kraken
                        KrakenRxBus.sendEvent(RationalPermissionEvent("PERMISSION_ANALYTICS",permissionCode,permissionType,true,originId.toString(),originalCallbackInfo,metadata))
                        Logger.e("MECDialog","onAnimationEnd :: Send RxBus event for Ok First Button click on Rational Dialog...");
                        dismiss()
                    }
                })
                rationaleDialogParent.startAnimation(slideDownAnimation)
            }
        } else if (id == R.id.access_go_to_settings_btn)
        {
            // The settings button sends no bus event. After the animation it dismisses the dialog
            // and opens this app's system details page.
            slideDownAnimation.setAnimationListener(object : AnimationListener
            {
                override fun onAnimationStart(animation: Animation)
                {
                }

                override fun onAnimationRepeat(animation: Animation)
                {
                }

                override fun onAnimationEnd(animation: Animation)
                {
                    rationaleDialogParent.visibility = View.GONE

                    dismiss()

                    val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)

                    val uri: Uri
                    // The activity was captured when the click happened. If it is finishing by the
                    // time the animation ends, the dialog is already dismissed but settings are
                    // not opened.
                    if (activity == null || activity.isFinishing)
                    {
                        return             }
                    // A "package" URI carrying this app's package name makes
                    // ACTION_APPLICATION_DETAILS_SETTINGS open this app's own page.
                    uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
            })
            rationaleDialogParent.startAnimation(slideDownAnimation)
        }
    }

    /**
     * Returns the default Dialog unchanged; all styling of its window happens in onCreateView and
     * onStart.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    /**
     * Reads the arguments into the fields, prepares the window and inflates one of two layouts.
     * The Bundle defaults used here are IS_HARD_DENY false, IS_BEFORE_SYSTEM_DIALOG true and
     * ORIGIN_ID 0.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {

        if (arguments != null)
        {
            // Prefixing "" turns a missing string into the text "null" rather than a Kotlin null,
            // and no when branch matches that text.
            permissionType = "" + requireArguments().getString("PERMISSION_TYPE")
            isHardDeny = requireArguments().getBoolean("IS_HARD_DENY", false)
            isBeforeSystemDialog = requireArguments().getBoolean("IS_BEFORE_SYSTEM_DIALOG", true)
            originId = requireArguments().getInt("ORIGIN_ID")
            originalCallbackInfo = requireArguments().getString("originalCallbackInfo","")
            metadata = requireArguments().getString("metadata","")
             permissionCode = PermissionUtility.fetchSystemPermissionCode(permissionType)
        }

        val window = if (dialog != null) dialog!!.window else null

        // A transparent background and no title bar leave only the inflated layout visible.
        // requestFeature has to run before the dialog's content view is set, and this method runs
        // before that happens.
        if (window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        // A hard deny selects the settings-steps layout; every other case, including missing
        // arguments, selects the rationale layout.
        if (arguments != null && isHardDeny)
        {
            val rootView = inflater.inflate(R.layout.myc_runtime_permission_settings_dialog, container, false)
            setViewMyCPermanentDenyDialog(rootView)
            return rootView
        } else
        {
            val rootView = inflater.inflate(R.layout.myc_permission_rationale_dialog, container, false)
            setViewMyCRationale(rootView)
            return rootView
        }
    }

    /**
     * Installs the key listener on each resume. Back on ACTION_DOWN starts the slide-down
     * animation, dismisses when it ends, and returns true so the default Back handling does not
     * close the dialog at once; the matching ACTION_UP and all other keys return false.
     */
    override fun onResume() {
        super.onResume()
        dialog?.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    val slideDownAnimation =
                        AnimationUtils.loadAnimation(activity, R.anim.slide_down)
                    slideDownAnimation.setAnimationListener(object : AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            dismiss()
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }
                    })
                    rationaleDialogParent.startAnimation(slideDownAnimation)
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    /**
     * Stretches the window to full width and height, so the transparent outer container covers the
     * screen and receives taps outside the card.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

}
