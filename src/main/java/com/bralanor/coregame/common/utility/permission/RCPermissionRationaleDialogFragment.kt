/*
 * Shows a dialog that explains why the app needs a runtime permission and reports what the user
 * chooses. newInstance packs the arguments, and onCreateView reads them into fields and picks one
 * of four layouts from the hard-deny flag and the screen orientation. It then fills the
 * settings-steps layout or the plain rationale layout. onClick, and the back key listener added in
 * onResume, dismiss the dialog and post a RationalPermissionEvent on KrakenRxBus built from those
 * same fields. onStart stretches the window to full screen, and onCreateView makes it transparent
 * and immersive.
 */
package com.bralanor.coregame.common.utility.permission

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.permission.models.CustomTypefaceSpan
import com.bralanor.coregame.common.utility.permission.models.RationalPermissionEvent
import com.bralanor.coregame.common.utility.rxbus.KrakenRxBus

class RCPermissionRationaleDialogFragment : DialogFragment(), View.OnClickListener {
    /**
     * One of "STORAGE", "WRITE_EXTERNAL_STORAGE", "CAMERA", "CONTACTS" or "FINE_LOCATION" in the
     * when blocks below; any other value matches no case, so icons stay as inflated and texts fall
     * back to defaults or empty strings.
     */
    private lateinit var permissionType: String
    /**
     * Not passed in; onCreateView derives it from permissionType through PermissionUtility, and
     * every posted event carries it.
     */
    private lateinit var permissionCode: String
    /**
     * Chooses between the settings-steps layout (true) and the rationale layout with a continue
     * button (false), and blocks the permission request in onClick when true.
     */
    private var isHardDeny: Boolean = false

    private var originId: Int = 0
    /**
     * Both this and metadata default to an empty string when the argument is missing, and every
     * event forwards them unchanged.
     */
    private lateinit var originalCallbackInfo: String
    private lateinit var metadata: String

    /**
     * Fills the hard-deny layout with five numbered steps for turning the permission on in system
     * settings. Nothing is bound when the activity is null or finishing, and then the buttons have
     * no listeners.
     */
    private fun setViewRCPermanentRationale(view: View, isPortraitMode: Boolean) {
        val activity = activity
        if (activity != null && !activity.isFinishing()) {
            val regularFont = NativeUtil.getRobotoRegularFont(activity.getBaseContext())
            val boldFont = NativeUtil.getRobotoBoldFont(activity.getBaseContext())

            // Only the portrait layout gets a permission icon set here; the landscape call passes
            // false and skips it.
            if (isPortraitMode) {
                val iv_permission : ImageView = view.findViewById<ImageView>(R.id.iv_permission)!!
                when(permissionType) {
                    "STORAGE"-> iv_permission.setImageResource(R.drawable.rc_storage_icon)
                    "WRITE_EXTERNAL_STORAGE"-> iv_permission.setImageResource(R.drawable.rc_storage_icon)
                    "CAMERA"-> iv_permission.setImageResource(R.drawable.rc_camera_icon)
                    "CONTACTS"-> iv_permission.setImageResource(R.drawable.rc_contacts_icon)
                    "FINE_LOCATION"-> iv_permission.setImageResource(R.drawable.rc_location_icon)
                }
            }

            val accessStepHeadertxt = view.findViewById<TextView>(R.id.access_steps_header)!!
            // Generic title kept when permissionType matches none of the cases below.
            var titleString: String = activity.getResources().getString(R.string.follow_settings_txt)
            when(permissionType) {
                "CONTACTS" -> titleString = activity.getResources().getString(R.string.rc_follow_settings_txt, activity.getResources().getString(R.string.contacts_txt), activity.getResources().getString(R.string.contacts_txt))
                "STORAGE" -> titleString = activity.getResources().getString(R.string.rc_follow_settings_txt, activity.getResources().getString(R.string.storage_txt), activity.getResources().getString(R.string.storage_txt))
                "CAMERA" -> titleString = activity.getResources().getString(R.string.rc_follow_settings_txt, activity.getResources().getString(R.string.camera_txt), activity.getResources().getString(R.string.camera_txt))
                "FINE_LOCATION" -> if (Build.VERSION.SDK_INT >= 31) {
                    titleString = activity.getResources().getString(R.string.rc_follow_settings_txt, activity.getResources().getString(R.string.precise_location_txt), activity.getResources().getString(R.string.precise_location_txt))
                } else {
                    titleString = activity.getResources().getString(R.string.rc_follow_settings_txt, activity.getResources().getString(R.string.location_txt), activity.getResources().getString(R.string.location_txt))
                }
                "WRITE_EXTERNAL_STORAGE"-> titleString = activity.getResources().getString(R.string.rc_follow_settings_txt, activity.getResources().getString(R.string.storage_txt), activity.getResources().getString(R.string.storage_txt))
            }
            accessStepHeadertxt.text = titleString
            accessStepHeadertxt.setTypeface(regularFont)

            val accessStep1Txt = view.findViewById<TextView>(R.id.access_step_1)!!
            val openPhoneSettingsStr = SpannableString(activity.getResources().getString(R.string.open_phone_setting))
            // The bold span runs from the first occurrence of settings_txt to the end of the
            // string. For example, with "Open Settings" and "Settings" it covers 5..13. The
            // localized step text must contain that substring, or indexOf returns -1 and setSpan
            // gets a negative start.
            openPhoneSettingsStr.setSpan(CustomTypefaceSpan(boldFont), openPhoneSettingsStr.toString().indexOf(activity.getResources().getString(R.string.settings_txt)), openPhoneSettingsStr.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            accessStep1Txt.text = openPhoneSettingsStr

            val accessStep2Txt = view.findViewById<TextView>(R.id.access_step_2)!!
            val ManageAppStr = SpannableString(activity.getResources().getString(R.string.go_to_app_manage))
            ManageAppStr.setSpan(CustomTypefaceSpan(boldFont), ManageAppStr.toString().indexOf(activity.getResources().getString(R.string.app_txt)), ManageAppStr.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            accessStep2Txt.setText(ManageAppStr)

            val accessStep3Txt = view.findViewById<TextView>(R.id.access_step_3)!!
            // The flavor decides which app label step 3 tells the user to select; both branches
            // bold from that label to the end of the string.
            if(FlavorManager.isAnyRCFlavor() ) {
                val clubStr = SpannableString(activity.getResources().getString(R.string.select_rc_txt))
                clubStr.setSpan(CustomTypefaceSpan(boldFont), clubStr.toString().indexOf(activity.getResources().getString(R.string.rc_txt)), clubStr.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                accessStep3Txt.setText(clubStr)
            } else {
                val clubStr = SpannableString(activity.getResources().getString(R.string.select_my_c))
                clubStr.setSpan(CustomTypefaceSpan(boldFont), clubStr.toString().indexOf(activity.getResources().getString(R.string.my_c)), clubStr.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                accessStep3Txt.setText(clubStr)
            }

            val accessStep4Txt = view.findViewById<TextView>(R.id.access_step_4)!!
            val permissionStr = SpannableString(activity.getResources().getString(R.string.select_permission))
            permissionStr.setSpan(CustomTypefaceSpan(boldFont), permissionStr.toString().indexOf(activity.getResources().getString(R.string.permission)), permissionStr.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            accessStep4Txt.setText(permissionStr)

            val accessStep5Txt = view.findViewById<TextView>(R.id.access_step_5)!!
            var permissionEnableText : String = ""
            Logger.d("RCPermissionFragment", "permissionType")
            when (permissionType) {
                "STORAGE"-> permissionEnableText = activity.getResources().getString(R.string.enable_permission_storage)
                "CONTACTS"-> permissionEnableText = activity.getResources().getString(R.string.enable_permission_contacts)
                "FINE_LOCATION"-> if (Build.VERSION.SDK_INT >= 31) {
                    permissionEnableText = activity.getResources().getString(R.string.enable_precise_permission_location)
                } else {
                    permissionEnableText = activity.getResources().getString(R.string.enable_permission_location)
                }
                "WRITE_EXTERNAL_STORAGE"-> permissionEnableText = activity.getResources().getString(R.string.enable_permission_storage)
                "CAMERA"-> permissionEnableText = activity.getResources().getString(R.string.enable_permission_camera)
            }
            Logger.d("RCPermissionFragment", "permissionEnableText:: ${permissionEnableText}")
            val enableStr = SpannableString(permissionEnableText)
            // The text stays empty for an unmatched permissionType, and then no span is applied,
            // because indexOf on an empty string would give -1.
            if (permissionEnableText.isNotEmpty()) {
                // The span starts just after the enable word rather than at it. For "Enable
                // Camera" with enable_txt "Enable", the start is 6 + 0 = 6 and the end is 13, so
                // only " Camera" is bold.
                enableStr.setSpan(CustomTypefaceSpan(boldFont), activity.getResources().getString(R.string.enable_txt).length + enableStr.toString().indexOf(activity.getResources().getString(R.string.enable_txt)), enableStr.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
            accessStep5Txt.setText(enableStr)

            // Every step gets the regular face as its base; the CustomTypefaceSpan set above
            // overrides it for the spanned part only.
            accessStep1Txt.setTypeface(regularFont)
            accessStep2Txt.setTypeface(regularFont)
            accessStep3Txt.setTypeface(regularFont)
            accessStep4Txt.setTypeface(regularFont)
            accessStep5Txt.setTypeface(regularFont)

            val notNow = view.findViewById<Button>(R.id.access_not_now_btn)!!
            val permissionButton = view.findViewById<Button>(R.id.access_go_to_settings_btn)!!
            notNow.setTypeface(boldFont)
            permissionButton.setTypeface(boldFont)
            // Both buttons go to onClick: "not now" posts an analytics event, and the settings
            // button opens the app's system settings page.
            notNow.setOnClickListener(this)
            permissionButton.setOnClickListener(this)

            // The backdrop dismisses like "not now". The content panel gets a listener that
            // onClick has no branch for, so taps inside the card are consumed and do nothing.
            view.findViewById<View>(R.id.rl_rationale_parent)!!.setOnClickListener(this)
            view.findViewById<View>(R.id.permission_layout)!!.setOnClickListener(this)
        }
    }

    /**
     * Fills the first-ask rationale layout: icon, heading, explanation and a continue button. Like
     * the hard-deny path, it binds nothing when the activity is null or finishing.
     */
    private fun setViewRCRationale(view: View) {
        val activity = activity

        if (activity != null && !activity.isFinishing()) {
            val regularFont = NativeUtil.getRobotoRegularFont(activity.getBaseContext())
            val boldFont = NativeUtil.getRobotoBoldFont(activity.getBaseContext())

            // Hands originId to NativeUtil each time the rationale is bound, before any view is
            // filled.
            NativeUtil.assignRCOriginIdFromItsOrdinal(this.originId)
            val iv_permission : ImageView = view.findViewById<ImageView>(R.id.iv_permission)!!
            when(permissionType) {
                "STORAGE"-> iv_permission.setImageResource(R.drawable.rc_storage_icon)
                "WRITE_EXTERNAL_STORAGE"-> iv_permission.setImageResource(R.drawable.rc_storage_icon)
                "CAMERA"-> iv_permission.setImageResource(R.drawable.rc_camera_icon)
                "CONTACTS"-> iv_permission.setImageResource(R.drawable.rc_contacts_icon)
                "FINE_LOCATION"-> iv_permission.setImageResource(R.drawable.rc_location_icon)
            }
            val accessNeededTxt = view.findViewById<TextView>(R.id.access_needed_txt)!!
            var accessneeded : String = ""
            when(permissionType) {
                "CONTACTS"-> accessneeded = activity.getResources().getString(R.string.contacts_access_needed_txt_test_path_1)
                "STORAGE"-> accessneeded = activity.getResources().getString(R.string.storage_access_need_txt)
                "CAMERA"-> accessneeded = activity.getResources().getString(R.string.camera_access_need_txt)
                "FINE_LOCATION"-> accessneeded = activity.getResources().getString(R.string.location_access_needed_txt_test_path_1)
                "WRITE_EXTERNAL_STORAGE"-> accessneeded = activity.getResources().getString(R.string.storage_access_need_txt)
            }
            accessNeededTxt.text = accessneeded
            // Read from the fragment's own resources. The heading is bold in portrait and regular
            // in landscape.
            val orientation: Int = getResources().getConfiguration().orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                accessNeededTxt.setTypeface(boldFont)
            } else {
                accessNeededTxt.setTypeface(regularFont)
            }

            val okContinueBtn = view.findViewById<Button>(R.id.ok_continue_btn)!!
            // This button exists only in the rationale layouts; its onClick branch is the one that
            // can post "REQUEST_PERMISSION".
            okContinueBtn.setOnClickListener(this)

            val accessNeededInfo = view.findViewById<TextView>(R.id.access_needed_info)!!
            var rationaleTxt : String = ""
            when(permissionType) {
                "CONTACTS"-> rationaleTxt = activity.getResources().getString(R.string.rc_contacts_rationale_txt_test_path_1)
                "STORAGE"-> rationaleTxt = activity.getResources().getString(R.string.rc_storage_rationale_txt)
                "CAMERA"-> rationaleTxt = activity.getResources().getString(R.string.rc_camera_rationale_txt)
                "FINE_LOCATION"-> rationaleTxt = activity.getResources().getString(R.string.rc_location_rationale_txt_test_path_1)
                "WRITE_EXTERNAL_STORAGE"-> rationaleTxt = activity.getResources().getString(R.string.rc_storage_rationale_txt)
            }
            accessNeededInfo.text = rationaleTxt
            accessNeededInfo.setTypeface(regularFont)

            // Same dismiss-on-backdrop and consume-on-card arrangement as the hard-deny layout.
            view.findViewById<View>(R.id.rl_rationale_parent)!!.setOnClickListener(this)
            view.findViewById<View>(R.id.permission_layout)!!.setOnClickListener(this)
        }
    }


    /**
     * Every branch calls dismiss() before posting, so the event goes out after the dialog has been
     * asked to close. Any other view id, including permission_layout, does nothing.
     */
    override fun onClick(view:View) {

        val activity = activity
        when (view.id) {
            R.id.access_not_now_btn, R.id.rl_rationale_parent -> {
                dismiss()
                // The boolean is true for "not now" and backdrop taps, and false when the user
                // goes to settings, so listeners can tell the two apart.
                KrakenRxBus.sendEvent(RationalPermissionEvent("PERMISSION_ANALYTICS", permissionCode, permissionType, true, originId.toString(), originalCallbackInfo, metadata))
            }

            R.id.access_go_to_settings_btn -> {
                dismiss()

                // The intent is built even when the activity is gone, but it is started only
                // inside the guard.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                if (activity != null && !activity.isFinishing()) {
                    // Sets this runtime flag just before leaving for the settings page.
                    KrakenApplication.updateRuntimeVar("IS_COMING_BACK_FROM_SETTING_PAGE", true)
                    // A "package" URI with this app's package name makes
                    // ACTION_APPLICATION_DETAILS_SETTINGS open this app's own details page.
                    val uri = Uri.fromParts("package", activity.getPackageName(), null)
                    intent.setData(uri)
                    startActivity(intent)

                }
                // Posted whether or not the settings page was actually started.
                KrakenRxBus.sendEvent(RationalPermissionEvent("PERMISSION_ANALYTICS", permissionCode, permissionType, false, originId.toString(), originalCallbackInfo, metadata))

            }

            R.id.ok_continue_btn -> {
                dismiss()
                // Only a non-hard-deny dialog asks listeners to request the permission; with hard
                // deny, continue just closes the dialog.
                if (!isHardDeny) {
                    KrakenRxBus.sendEvent(RationalPermissionEvent("REQUEST_PERMISSION", permissionCode, permissionType, false, originId.toString(), originalCallbackInfo, metadata))
                }

            }
        }
    }

    /**
     * Returns the framework's default dialog unchanged; all styling happens in onCreateView and
     * onStart.
     */
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val dialog = super.onCreateDialog(bundle)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no arguments, the lateinit fields stay unassigned and the method returns a null
        // view.
        if (getArguments() != null) {
            // getString yields null for a missing key, and toString() then turns it into the text
            // "null", which matches no permission case.
            permissionType = getArguments().getString("PERMISSION_TYPE").toString()
            isHardDeny = getArguments().getBoolean("IS_HARD_DENY", false)
            originId = getArguments().getInt("ORIGIN_ID")
            // Derived from the type string on each creation, so the code and the type always come
            // from the same argument.
            permissionCode= PermissionUtility.fetchSystemPermissionCode(permissionType)
            originalCallbackInfo = getArguments().getString("originalCallbackInfo", "")
            metadata = getArguments().getString("metadata", "")
            Logger.d("RCPermissionFragment", permissionType + ", " + isHardDeny + ", " + originId + ", " + permissionCode + ", " + originalCallbackInfo + ", " + metadata)
        }
        // The window is styled here because requestFeature must run before the dialog's content
        // view is set, which DialogFragment does after onCreateView returns.
        if (dialog!= null && dialog!!.getWindow()!= null) {
            this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

            // Hides the status and navigation bars and lays content out as if they were absent;
            // the sticky immersive flag lets a swipe show them briefly before they hide again.
            var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            this.dialog?.window?.decorView?.systemUiVisibility = flags
        }

        // Stays null when there are no arguments, and the fragment then shows no content.
        var view : View? = null
        if (getArguments() != null ) {
            // Four layouts are chosen from two flags: hard deny with portrait or landscape gives
            // the settings steps, otherwise portrait or landscape gives the rationale. Orientation
            // is read once, at inflation.
            if(isHardDeny) {
                val orientation: Int = getResources().getConfiguration().orientation
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    view = inflater.inflate(R.layout.rc_runtime_permission_settings_portrait_dialog, container, false)
                    setViewRCPermanentRationale(view, true)
                } else {
                    view = inflater.inflate(R.layout.rc_runtime_permission_settings_dialog, container, false)
                    setViewRCPermanentRationale(view, false)
                }
            } else {
                val orientation: Int = getResources().getConfiguration().orientation
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    view = inflater.inflate(R.layout.rc_permission_rationale_portrait_dialog, container, false)
                } else {
                    view = inflater.inflate(R.layout.rc_runtime_permission_dialog, container, false)
                }
                setViewRCRationale(view)
            }
        }
        return view
    }

    /**
     * The key listener is attached on every resume, and each attachment replaces the previous one
     * on the same dialog.
     */
    override fun onResume() {
        super.onResume()
        val dialog = getDialog()
        if (dialog != null) {
            dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(arg0: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                    // Fires on key-down only, so a normal press posts the event once rather than
                    // also on key-up.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        KrakenRxBus.sendEvent(RationalPermissionEvent("PERMISSION_ANALYTICS", permissionCode, permissionType, true, originId.toString(), originalCallbackInfo, metadata))
                    }
                    // Returning false leaves the back press unhandled here, so the dialog's
                    // default back handling still cancels it after the event is sent.
                    return false
                }
            })
        }
    }

    /**
     * Sets the layout in onStart, after the dialog window exists. MATCH_PARENT on both axes lets
     * the transparent window cover the screen, so the backdrop view can receive taps.
     */
    override fun onStart() {
        super.onStart()
        val dialog = getDialog()

        if (dialog != null) {
            val window = dialog.getWindow();
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    companion object {
        const val TAG = "RCPermissionFragment"

        /**
         * isReadOnly is stored under the hard-deny key; onCreateView reads it back as isHardDeny
         * to pick the settings-steps layout. A null permissionType is allowed here and reads back
         * as the text "null".
         */
        fun newInstance(originId: Int, isReadOnly: Boolean, permissionType: String?, originalCallbackInfo: String, metadata: String): RCPermissionRationaleDialogFragment {
            val fragment = RCPermissionRationaleDialogFragment()
            val args = Bundle()
            args.putInt("ORIGIN_ID", originId)
            args.putBoolean("IS_HARD_DENY", isReadOnly)
            args.putString("PERMISSION_TYPE", permissionType)
            args.putString("originalCallbackInfo", originalCallbackInfo)
            args.putString("metadata", metadata)
            fragment.setArguments(args)
            return fragment
        }
    }
}
