/*
 * Shows a full-screen dialog for one runtime permission: either a rationale before the permission
 * is requested, or, after a hard denial, step-by-step directions to the app's system settings
 * page. newInstance packs the options into the arguments Bundle, and onCreateView reads them back
 * before anything else. It then inflates the layout chosen by the layout getter from isHardDeny
 * and originId, and fills it with one of two setup methods. Both setup methods store the layout
 * root in rationaleDialogParent, which onClick and the back-key listener slide down before
 * dismissing. Outcomes go out as RationalPermissionEvent objects on KrakenRxBus.
 */
package com.bralanor.coregame.common.utility.permission

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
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
 * One onClick serves every button, close icon and root view the two setup methods wire up, and it
 * dispatches on the clicked view's id.
 */
class PCPermissionRationaleDialogFragment : DialogFragment(), View.OnClickListener {
    /**
     * Read from "IS_HARD_DENY" (default false). When true it selects the hard-deny layouts and
     * filler, and it stops the continue button from sending REQUEST_PERMISSION.
     */
    private var isHardDeny:  Boolean = false
    /**
     * Read from "IS_BEFORE_SYSTEM_DIALOG" and defaults to true when that key is missing.
     */
    private var isBeforeSystemDialog:  Boolean = false
    /**
     * Compared with PermissionUtility.MEC_ORIGIN_IDS ordinals to choose layouts, icons and texts.
     * It stays 0 when the "ORIGIN_ID" key is absent, and it is sent as a string in every event.
     */
    private var originId = 0

    /**
     * Assigned only in onCreateView when arguments exist, with "" for a missing key, and read
     * whenever onClick builds an event.
     */
    private lateinit var originalCallbackInfo:  String
    private lateinit var metadata:  String

    /**
     * Root view of the inflated layout, set by whichever setup method ran. While it is null, every
     * click branch and the back-key listener bail out without animating or sending events.
     */
    private var rationaleDialogParent: View? = null
    /**
     * Holds one of "CONTACTS", "FINE_LOCATION", "WRITE_EXTERNAL_STORAGE", "CAMERA",
     * "READ_EXTERNAL_STORAGE" or "COARSE_LOCATION" as matched below. Any other value leaves icons
     * and texts at their empty defaults.
     */
    private var permissionType = ""
    /**
     * Derived from permissionType in onCreateView and carried unchanged in every event this dialog
     * sends.
     */
    private var permissionCode = ""

    /**
     * A getter rather than a stored value, so it reflects originId as read in onCreateView,
     * provided it is called after the arguments are loaded.
     */
    private val isLudo: Boolean
        get() = originId == PermissionUtility.MEC_ORIGIN_IDS.LUDO_LAUNCH.ordinal

    /**
     * Fills a hard-deny layout: icon, a title with the permission name highlighted, an info line,
     * five instruction steps and two buttons. If the activity is gone or finishing, nothing is
     * bound and rationaleDialogParent stays null, so later clicks do nothing.
     */
    private fun setViewForSNLPermanentDenyDialog(view: View?) {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            // The root is looked up by id, so every hard-deny layout must contain
            // rootSnlHardDenyPermissions for animations and clicks to work.
            rationaleDialogParent = view?.findViewById(R.id.rootSnlHardDenyPermissions)
            rationaleDialogParent?.let { AnimationUtility.slideUp(it, activity) }

            val robotoRegularFont: Typeface = NativeUtil.getRobotoRegularFont(activity.baseContext)
            val robotoBoldFont: Typeface = NativeUtil.getRobotoBoldFont(activity.baseContext)

            // The `!!` throws if view is null or the layout lacks this id; the same holds for
            // every other lookup below.
            val icon =
                view?.findViewById<ImageView>(R.id.ivPermissionImage)!!
            var iconResource = 0
            // This branch has no icon case for "READ_EXTERNAL_STORAGE" or "COARSE_LOCATION". For
            // those the icon stays 0 and the layout's own image is kept.
            when (permissionType) {
                "CONTACTS" -> {
                    iconResource = R.drawable.perm_contacts_icon
                }
                "FINE_LOCATION" -> {
                    // The poker origin is tested before isLudo. Because they are different
                    // ordinals, at most one of them matches.
                    iconResource = if (originId == PermissionUtility.MEC_ORIGIN_IDS.POKER_LAUNCH.ordinal) {
                        R.drawable.icon_location_pin
                    } else if (isLudo) {
                        R.drawable.ic_ludo_location
                    } else {
                        R.drawable.ic_snl_location_permission
                    }
                }
                "WRITE_EXTERNAL_STORAGE" -> {
                    iconResource = R.drawable.perm_storage_icon
                }
                "CAMERA" -> {
                    iconResource = R.drawable.perm_camera_icon
                }
            }
            if (iconResource != 0) {
                icon?.setImageResource(iconResource)
            }

            val tvPermissionTitle =
                view?.findViewById<AppCompatTextView>(R.id.tvPermissionTitle)!!

            // Highlight the permission name inside the title with colour and bold typeface
            var builder =
                "${activity.resources.getString(R.string.you_had_denied_txt)} "
            // Permission name to highlight. It stays "" for unmatched types, and the span then
            // collapses to an empty range at index 0.
            var str = ""

            when (permissionType) {
                "CONTACTS" -> {
                    str = activity.resources.getString(R.string.contacts_access_txt)
                }
                "FINE_LOCATION" -> {
                    str = activity.resources.getString(R.string.location_access_txt)
                }
                "WRITE_EXTERNAL_STORAGE" -> {
                    str = activity.resources.getString(R.string.storage_access_txt)
                }
                "CAMERA" -> {
                    str = activity.resources.getString(R.string.camera_access_txt)
                }
            }

            // The title is built as you_had_denied_txt, a space, the name, a space, earlier_txt,
            // then a type-specific settings sentence. For "FINE_LOCATION" only a trailing space is
            // appended.
            builder += "$str ${activity.resources.getString(R.string.earlier_txt)}"

            when (permissionType) {
                "CONTACTS" -> {
                    builder +=
                        " ${activity.resources.getString(R.string.contacts_access_setting_txt)}"
                }
                "FINE_LOCATION" -> {
                    builder += " "
                }
                "WRITE_EXTERNAL_STORAGE" -> {
                    // Only the DOWNLOAD_TEAM_STORAGE origin gets the download variant of the
                    // storage settings sentence; every other origin gets the generic one.
                    if (originId == PermissionUtility.MEC_ORIGIN_IDS.DOWNLOAD_TEAM_STORAGE.ordinal) {
                        builder +=
                            " ${activity.resources.getString(R.string.storage_access_setting_download_txt)}"
                    } else {
                        builder +=
                            " ${activity.resources.getString(R.string.storage_access_setting_txt)}"
                    }
                }
                "CAMERA" -> {
                    builder +=
                        " ${activity.resources.getString(R.string.camera_access_setting_txt)}"
                }
            }

            // Both spans cover the first occurrence of str. If the same words already appear in
            // you_had_denied_txt, that earlier copy is the one coloured and bolded.
            val spannableStringBuilder = SpannableString(builder)

            // The name is coloured ludo_location_title for the Ludo origin and white otherwise.
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        if (isLudo) R.color.ludo_location_title else R.color.white
                    )
                ), builder.indexOf(str, 0, false),
                builder.indexOf(str, 0, false) + str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The bold span is independent of the base typeface set next, so the name stays bold
            // even where the rest of the title is regular.
            spannableStringBuilder.setSpan(
                CustomTypefaceSpan(
                    robotoBoldFont
                ), builder.indexOf(str, 0, false),
                builder.indexOf(str, 0, false) + str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            tvPermissionTitle?.text = spannableStringBuilder
            tvPermissionTitle?.typeface = robotoRegularFont
            // For Ludo the whole title becomes bold. The info line below is the mirror case: bold
            // by default and regular for Ludo.
            if(isLudo)tvPermissionTitle?.typeface = robotoBoldFont


            val tvInfo =
                view?.findViewById<AppCompatTextView>(R.id.tvPermissionInfo)!!

            var str2 = ""
            when (permissionType) {
                "CONTACTS" -> {
                    str2 = activity.resources.getString(R.string.contacts_access_txt)
                }
                "FINE_LOCATION" -> {
                    str2 = activity.resources.getString(R.string.location_access_txt)
                }
                "WRITE_EXTERNAL_STORAGE" -> {
                    str2 = activity.resources.getString(R.string.storage_access_txt)
                }
                "CAMERA" -> {
                    str2 = activity.resources.getString(R.string.camera_access_txt)
                }
            }

            // trimIndent drops the blank first and last lines and the shared indentation. The
            // result is follow_snl_settings_txt, a newline, then the permission name.
            val strToSet = """
                    ${activity.resources.getString(R.string.follow_snl_settings_txt)}
                    $str2
                    """.trimIndent()

            tvInfo?.text = strToSet
            tvInfo?.typeface = robotoBoldFont
            if(isLudo)tvInfo?.typeface = robotoRegularFont

            val step1 =
                view?.findViewById<View>(R.id.tvStep1)!! as TextView

            //step one
            val spannableStringBuilderStep1 =
                SpannableString(activity.resources.getString(R.string.open_phone_setting))
            // Each step bolds from the first occurrence of its key word to the end of the text.
            // Each step string must contain its key word, because a missing match gives a start of
            // -1, which setSpan rejects.
            spannableStringBuilderStep1.setSpan(
                CustomTypefaceSpan(
                    robotoBoldFont
                ),
                spannableStringBuilderStep1.toString()
                    .indexOf(activity.resources.getString(R.string.settings_txt), 0, false),
                spannableStringBuilderStep1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            step1.text = spannableStringBuilderStep1

            val step2 =
                view?.findViewById<View>(R.id.tvStep2)!! as TextView

            //step two
            val spannableStringBuilderStep2 =
                SpannableString(activity.resources.getString(R.string.go_to_app_manage))
            spannableStringBuilderStep2.setSpan(
                CustomTypefaceSpan(
                    robotoBoldFont
                ),
                spannableStringBuilderStep2.toString()
                    .indexOf(activity.resources.getString(R.string.app_txt), 0, false),
                spannableStringBuilderStep2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            step2.text = spannableStringBuilderStep2

            val step3 =
                view?.findViewById<View>(R.id.tvStep3)!! as TextView


            //step three
            if (FlavorManager.isAnyRCFlavor()) {
                val spannableStringBuilderStep3 =
                    SpannableString(activity.resources.getString(R.string.select_rc_txt))
                spannableStringBuilderStep3.setSpan(
                    CustomTypefaceSpan(
                        robotoBoldFont
                    ),
                    spannableStringBuilderStep3.toString()
                        .indexOf(activity.resources.getString(R.string.rc_txt), 0, false),
                    spannableStringBuilderStep3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                step3.text = spannableStringBuilderStep3
            } else {
                val spannableStringBuilderStep3 =
                    SpannableString(activity.resources.getString(R.string.select_my_c))
                spannableStringBuilderStep3.setSpan(
                    CustomTypefaceSpan(
                        robotoBoldFont
                    ),
                    spannableStringBuilderStep3.toString()
                        .indexOf(activity.resources.getString(R.string.my_c), 0, false),
                    spannableStringBuilderStep3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                step3.text = spannableStringBuilderStep3
            }

            // After the earlier `view?....!!` calls succeeded, Kotlin smart-casts view to
            // non-null, so plain calls work from here on.
            val step4 =
                view.findViewById<View>(R.id.tvStep4)!! as TextView


            //step four
            val spannableStringBuilderStep4 =
                SpannableString(activity.resources.getString(R.string.select_permission))
            spannableStringBuilderStep4.setSpan(
                CustomTypefaceSpan(
                    robotoBoldFont
                ),
                spannableStringBuilderStep4.toString()
                    .indexOf(activity.resources.getString(R.string.permission), 0, false),
                spannableStringBuilderStep4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            step4.text = spannableStringBuilderStep4

            val step5 =
                view.findViewById<View>(R.id.tvStep5)!! as TextView

            // The step-five text depends on permissionType and is "" for unmatched types. The
            // isNotEmpty guard below then skips the span.
            var strPermissionType = ""
            when (permissionType) {
                "CONTACTS" -> {
                    strPermissionType = activity.resources.getString(R.string.enable_permission_contacts)
                }
                "FINE_LOCATION" -> {
                    strPermissionType = activity.resources.getString(R.string.enable_permission_location)
                }
                "WRITE_EXTERNAL_STORAGE" -> {
                    strPermissionType = activity.resources.getString(R.string.enable_permission_storage)
                }
                "CAMERA" -> {
                    strPermissionType = activity.resources.getString(R.string.enable_permission_camera)
                }
            }

            //step five
            val spannableStringBuilderStep5 =
                SpannableString(strPermissionType)
            // Bolding starts right after enable_txt, at its index plus its length. For example, if
            // enable_txt has 6 characters and starts at 0, characters 6 through the end are bold.
            if (strPermissionType.isNotEmpty()) spannableStringBuilderStep5.setSpan(
                CustomTypefaceSpan(
                    robotoBoldFont
                ),
                activity.resources.getString(R.string.enable_txt).length + spannableStringBuilderStep5.toString()
                    .indexOf(activity.resources.getString(R.string.enable_txt), 0, false),
                spannableStringBuilderStep5.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            step5.text = spannableStringBuilderStep5

            // Each step gets a regular base typeface, and the bold spans set above still render
            // their parts bold.
            step1.typeface = robotoRegularFont
            step2.typeface =  robotoRegularFont
            step3.typeface =  robotoRegularFont
            step4.typeface =  robotoRegularFont
            step5.typeface =  robotoRegularFont

            val btAccessNotNow =
                view?.findViewById<View>(R.id.btAccessNotNow)!! as Button
            val btGoToSettings =
                view?.findViewById<View>(R.id.btGoToSettings)!! as Button

            btAccessNotNow.typeface =  robotoBoldFont
            btGoToSettings.typeface =  robotoBoldFont

            // Both buttons route to onClick. "Not now" sends an analytics event flagged true, and
            // "go to settings" opens the app details screen.
            btAccessNotNow.setOnClickListener(this)
            btGoToSettings.setOnClickListener(this)
            // Tapping the root backdrop goes through the dismiss branch of onClick and sends
            // analytics flagged false.
            rationaleDialogParent?.setOnClickListener(this)

            // Looks up the same id as rationaleDialogParent, so this is the same view and gets the
            // same listener.
            val rootSnlHardDenyPermissions =
                view?.findViewById<View>(R.id.rootSnlHardDenyPermissions)!!
            rootSnlHardDenyPermissions?.setOnClickListener(this)


            // In the hard-deny path, the close icon is wired only for the poker origin.
            if (originId == PermissionUtility.MEC_ORIGIN_IDS.POKER_LAUNCH.ordinal) {
                val closeIcon = view.findViewById<ImageView>(R.id.close_btn)!!
                closeIcon.setOnClickListener(this)
            }


        }
    }

    /**
     * Fills the rationale dialog shown before the permission is requested.
     */
    private fun setViewForSNLPermissions(view: View?) {
        // Bails out when there is no live activity; rationaleDialogParent then stays null and
        // clicks are ignored.
        val activity = activity
        if (activity == null || activity.isFinishing) return
        // The cast requires every rationale layout to use a ConstraintLayout with id
        // rootSnlPermissions as its root.
        val rootLayout = view?.findViewById<View>(R.id.rootSnlPermissions)!! as ConstraintLayout
        rationaleDialogParent = rootLayout
        AnimationUtility.slideUp(rootLayout, activity)

        val robotoRegularFont = NativeUtil.getRobotoRegularFont(activity.baseContext)
        val robotoBoldFont = NativeUtil.getRobotoBoldFont(activity.baseContext)
        // NativeUtil.assignMECOriginIdFromItsOrdinal is given originId only in this rationale
        // path, not in the hard-deny one.
        NativeUtil.assignMECOriginIdFromItsOrdinal(originId)
        val icon = view.findViewById<View>(R.id.ivPermissionImage)!! as ImageView
        var iconResource = 0
        // Unlike the hard-deny filler, this one also gives icons to "READ_EXTERNAL_STORAGE" and
        // "COARSE_LOCATION".
        when (permissionType) {
            "READ_EXTERNAL_STORAGE" -> iconResource = R.drawable.perm_storage_icon
            "COARSE_LOCATION" -> iconResource = R.drawable.location_icon
            "FINE_LOCATION" -> iconResource =
                if (originId == PermissionUtility.MEC_ORIGIN_IDS.POKER_LAUNCH.ordinal) R.drawable.icon_location_pin else if (isLudo) R.drawable.ic_ludo_location else R.drawable.ic_snl_location_permission
            "WRITE_EXTERNAL_STORAGE" -> iconResource = R.drawable.perm_storage_icon
            "CONTACTS" -> iconResource = R.drawable.perm_contacts_icon
            "CAMERA" -> iconResource = R.drawable.perm_camera_icon
            else -> {}
        }
        if (iconResource != 0) icon.setImageResource(iconResource)

        val tvPermissionTitle = view.findViewById<AppCompatTextView>(R.id.tvPermissionTitle)!!

        var str = ""
        // The title is empty for poker location requests and for any type without a case here,
        // including "READ_EXTERNAL_STORAGE" and "COARSE_LOCATION".
        when (permissionType) {
            "CONTACTS" -> str = activity.resources.getString(R.string.contacts_access_need_txt)

            "FINE_LOCATION" -> str =
                if (originId == PermissionUtility.MEC_ORIGIN_IDS.POKER_LAUNCH.ordinal) {
                    ""
                } else if (isLudo) {
                    activity.resources.getString(R.string.ludo_location_rational_title)
                } else {
                    activity.resources.getString(R.string.location_access_need_txt)
                }

            "WRITE_EXTERNAL_STORAGE" -> str = activity.resources.getString(R.string.storage_access_need_txt)

            "CAMERA" -> str = activity.resources.getString(R.string.camera_access_need_txt)

            else -> {}
        }

        tvPermissionTitle.text = str
        tvPermissionTitle.typeface = robotoBoldFont

        val tvInfo = view.findViewById<AppCompatTextView>(R.id.tvPermissionInfo)!!

        var str2 = ""
        // Storage wording depends on the origin: MEC_UPDATE_STORAGE and DOWNLOAD_TEAM_STORAGE have
        // their own texts, and every other origin falls back to the kyc text.
        when (permissionType) {
            "CONTACTS" -> str2 = activity.resources.getString(R.string.contacts_rationale_txt)
            "FINE_LOCATION" -> str2 = if (isLudo) {
                activity.resources.getString(R.string.ludo_location_rational_text)
            } else {
                activity.resources.getString(R.string.snl_location_rational_text)
            }

            "WRITE_EXTERNAL_STORAGE" -> str2 = if (originId == PermissionUtility.MEC_ORIGIN_IDS.MEC_UPDATE_STORAGE.ordinal) {
                activity.resources.getString(R.string.storage_rationale_upgrade_txt)
            } else if (originId == PermissionUtility.MEC_ORIGIN_IDS.DOWNLOAD_TEAM_STORAGE.ordinal) {
                activity.resources.getString(R.string.storage_rationale_download_txt)
            } else {
                activity.resources.getString(R.string.storage_rationale_kyc_txt)
            }

            "CAMERA" -> str2 = activity.resources.getString(R.string.camera_rationale_txt)
            else -> {}
        }

        tvInfo.text = str2
        tvInfo.typeface = robotoRegularFont


        // Despite the variable name, this is the btContinuePermissons button, so its taps reach
        // the continue branch of onClick.
        val btAccessNotNow = view.findViewById<View>(R.id.btContinuePermissons)!! as Button

        btAccessNotNow.setOnClickListener(this)

        // The close icon is wired for the poker and Ludo origins, whose layouts are looked up with
        // close_btn here.
        if (originId == PermissionUtility.MEC_ORIGIN_IDS.POKER_LAUNCH.ordinal||isLudo) {
            val closeIcon = view.findViewById<ImageView>(R.id.close_btn)!!
            closeIcon.setOnClickListener(this)
        }

        // A tap on the root backdrop dismisses through onClick, like the close icon.
        rationaleDialogParent?.setOnClickListener(this)
    }

    /**
     * Returns no extras, so view models built through this fragment's default factory get none of
     * the values a Fragment normally supplies, such as its arguments.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return CreationExtras.Empty
    }

    /**
     * Picks one of six layouts: hard-deny versus rationale, each in a poker, Ludo or default
     * variant. For example, isHardDeny true with originId equal to the LUDO_LAUNCH ordinal gives
     * dialog_ludo_permissions_hard_deny. Without arguments, the rationale family is always used.
     */
    val layout: Int
        get() {
            if (arguments != null && isHardDeny) {
                return if (originId == PermissionUtility.MEC_ORIGIN_IDS.POKER_LAUNCH.ordinal) {
                    R.layout.dialog_poker_permissions_hard_deny
                } else if (isLudo) {
                    R.layout.dialog_ludo_permissions_hard_deny
                } else {
                    R.layout.dialog_snl_permissions_hard_deny
                }
            } else {
                return if (originId == PermissionUtility.MEC_ORIGIN_IDS.POKER_LAUNCH.ordinal) {
                    R.layout.dialog_poker_rationale_permission
                } else if (isLudo) {
                    R.layout.dialog_ludo_rationale_permission
                } else {
                    R.layout.dialog_snl_rationale_permission
                }
            }
        }

    /**
     * Every branch plays slide_down on rationaleDialogParent and acts only in onAnimationEnd, so
     * events and dismissal wait for the slide to finish.
     */
    override fun onClick(v: View) {
        val activity = activity
        val anim = AnimationUtils.loadAnimation(activity, R.anim.slide_down)
        when (v.id) {
            // Close icon and root taps count as declining. The analytics event, flagged false, is
            // sent at click time, before the animation starts.
            R.id.close_btn, R.id.rootSnlPermissions, R.id.rootSnlHardDenyPermissions -> {
                if (rationaleDialogParent == null) {
                    return
                }
                KrakenRxBus.sendEvent(
                    RationalPermissionEvent(
                        "PERMISSION_ANALYTICS",
                        permissionCode,
                        permissionType,
                        false,
                        originId.toString(),
                        originalCallbackInfo,
                        metadata
                    )
                )
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        rationaleDialogParent?.visibility = View.GONE
                        dismiss()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                rationaleDialogParent?.startAnimation(anim)
            }

            // Continue hides the root and, only outside hard-deny mode, sends REQUEST_PERMISSION
            // before dismissing. In hard-deny mode it just dismisses.
            R.id.btContinuePermissons -> {
                if (rationaleDialogParent == null) {
                    return
                }
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        rationaleDialogParent?.visibility = View.GONE
                        if (!isHardDeny) {
                            KrakenRxBus.sendEvent(
                                RationalPermissionEvent(
                                    "REQUEST_PERMISSION",
                                    permissionCode,
                                    permissionType,
                                    false,
                                    originId.toString(),
                                    originalCallbackInfo,
                                    metadata
                                )
                            )
                        }
                        dismiss()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                rationaleDialogParent?.startAnimation(anim)
            }

            // "Not now" sends PERMISSION_ANALYTICS flagged true, but only after the animation
            // ends, unlike the close branch.
            R.id.btAccessNotNow -> {
                if (rationaleDialogParent == null) {
                    return
                }
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        rationaleDialogParent?.visibility = View.GONE
                        KrakenRxBus.sendEvent(
                            RationalPermissionEvent(
                                "PERMISSION_ANALYTICS",
                                permissionCode,
                                permissionType,
                                true,
                                originId.toString(),
                                originalCallbackInfo,
                                metadata
                            )
                        )
                        Logger.e(
                            "MECDialog",
                            "onAnimationEnd :: Send RxBus event for Ok First Button click on Rational Dialog..."
                        )
                        dismiss()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                rationaleDialogParent?.startAnimation(anim)
            }

            // Dismisses first, then opens the system app-details screen for this package through a
            // "package" URI. The activity captured at click time is checked again, since it may
            // have begun finishing during the animation.
            R.id.btGoToSettings -> {
                if (rationaleDialogParent == null) {
                    return
                }
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        rationaleDialogParent?.visibility = View.GONE
                        dismiss()

                        val goToSetting = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        if (activity != null && !activity.isFinishing) {
                            val uri = Uri.fromParts("package", activity.packageName, null)
                            goToSetting.data = uri
                            startActivity(goToSetting)
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                rationaleDialogParent?.startAnimation(anim)
            }
        }
    }

    /**
     * Arguments must be loaded before the layout getter runs, because the layout depends on
     * isHardDeny and originId.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (arguments != null) {
            // getString returns null for a missing key, and toString turns that into the text
            // "null", which matches no type branch.
            permissionType = requireArguments().getString("PERMISSION_TYPE").toString()
            isHardDeny = requireArguments().getBoolean("IS_HARD_DENY", false)
            isBeforeSystemDialog = requireArguments().getBoolean("IS_BEFORE_SYSTEM_DIALOG", true)
            // Defaults to 0 when absent, which is whichever origin has ordinal 0.
            originId = requireArguments().getInt("ORIGIN_ID")
            originalCallbackInfo = requireArguments().getString("originalCallbackInfo", "")
            metadata = requireArguments().getString("metadata", "")
            // permissionCode is never passed in. It is always derived from the type just read.
            permissionCode = PermissionUtility.fetchSystemPermissionCode(permissionType)
        }

        if (dialog != null && dialog?.window != null) {
            // ColorDrawable(0) is fully transparent, so only the inflated layout is visible and
            // the full-screen window shows no frame of its own.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
            // A window feature has to be requested before the dialog's content is set, and
            // DialogFragment attaches the view only after onCreateView returns.
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        val v: View
        // For hard deny
        if (arguments != null && isHardDeny) {
            v = inflater.inflate(layout, container, false)
            setViewForSNLPermanentDenyDialog(v)
        } else {
            // For request permission
            v = inflater.inflate(layout, container, false)
            setViewForSNLPermissions(v)
        }
        return v
    }


    /**
     * The key listener is set on every resume, once the dialog exists. It makes back slide the
     * dialog out rather than dismiss it immediately.
     */
    override fun onResume() {
        super.onResume()
        dialog?.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_DOWN) && rationaleDialogParent != null) {
                val anim = AnimationUtils.loadAnimation(activity, R.anim.slide_down)
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        rationaleDialogParent?.visibility = View.GONE
                        dismiss()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                rationaleDialogParent?.startAnimation(anim)
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }
    }

    /**
     * After super.onStart has shown the dialog, its window is stretched to match the parent in
     * both directions. The transparent layout root therefore covers the whole screen.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        /**
         * The Bundle keys must match the ones read in onCreateView exactly. A mismatched key
         * silently falls back to that getter's default.
         */
        fun newInstance(
            isBeforeSystemDialog: Boolean, originId: Int, isHardDeny: Boolean,
            permissionType: String, originalCallbackInfo: String, metadata: String
        ): PCPermissionRationaleDialogFragment {
            val args = Bundle()
            args.putBoolean("IS_BEFORE_SYSTEM_DIALOG", isBeforeSystemDialog)
            args.putInt("ORIGIN_ID", originId)
            args.putBoolean("IS_HARD_DENY", isHardDeny)
            args.putString("PERMISSION_TYPE", permissionType)
            args.putString("originalCallbackInfo", originalCallbackInfo)
            args.putString("metadata", metadata)

            val fragment = PCPermissionRationaleDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
