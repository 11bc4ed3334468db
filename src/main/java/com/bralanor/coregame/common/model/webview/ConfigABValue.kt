/*
 * Holds A/B experiment paths and registration or OTP screen flags, filled by Gson from the
 * `@SerializedName` keys and passed between components as a Parcelable. Several getters ignore the
 * parsed fields. The animation, PAJ3 and PAJBAF paths and `isMobileMandatory` return constants.
 * `showCelebAnimation`, `showContactPermission` and `showTrueCallerDialog` read the instance
 * stored in `PreferenceManager`, not this object. `writeToParcel` and the `Parcel` constructor
 * must keep the same field order. Only a subset of the fields is parcelled, so an unparcelled copy
 * keeps the declared defaults for the rest.
 */
package com.bralanor.coregame.common.model.webview

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.google.gson.annotations.SerializedName

class ConfigABValue() : Parcelable {
    /**
     * Enum to hold the A/B path for the animation validation experiment
     */
    enum class AnimationValidationABPath { CONTROL_PATH, TEST_PATH_1, TEST_PATH_2, TEST_PATH_3 }

    /**
     * Enum to hold the A/B path for the truecaller experiment
     */
    enum class PAJ3ABPath { CONTROL_PATH, TEST_PATH_1, TEST_PATH_2 }

    /**
     * Enum to hold the ABpath belonging to the control as well as varying the registration fields
     * order.
     */
    enum class RegistrationFieldsOrderABPath { EMAIL_FIRST, MOBILE_FIRST }

    /**
     * Enum to hold the AB path for the paj-baf experiment
     */
    enum class PAJBAFABPath {
        CONTROL_PATH,
        TEST_PATH_1,
        TEST_PATH_2,
        TEST_PATH_3,
        TEST_PATH_4,
        TEST_PATH_5
    }

    /**
     * With `private set`, these are assigned only by Gson's reflective deserialization or by the
     * `Parcel` constructor below.
     */
    @SerializedName("registrationMode")
    var registrationMode: String? = null
        private set

    @SerializedName("isMobileFieldVisible")
    var isMobileFieldVisible = false
        private set

    /**
     * Returns true whatever the parsed config says; no field backs it.
     */
    fun isMobileMandatory(): Boolean {
        return true
    }

    @SerializedName("isBREVisible")
    var isBREVisible = false
        private set

    @SerializedName("isPaymentPartnersVisible")
    var isPaymentPartnersVisible = false
        private set

    @SerializedName("bonusText1")
    var bonusFirstText: String? = null
        private set

    /**
     * Unlike the neighbouring fields, this one has a public setter, so callers can overwrite it
     * after parsing.
     */
    @SerializedName("bonusText2")
    var bonusSecondText: String? = null

    @SerializedName("bonusAmount")
    var bonusAmount = 0
        private set

    @SerializedName("testimonial")
    var testimonialList: List<TestimonialResponseEntity>? = null
        private set

    /**
     * Gson maps these enum fields by constant name, and an unknown name leaves the field null.
     * `getRegistrationFieldsOrderABPath` then falls back to `EMAIL_FIRST`.
     */
    @SerializedName("animation_validation_ab_path")
    private var animationValidationABPath: AnimationValidationABPath? = null

    @SerializedName("truecaller_impl")
    private var paj3ABPath: PAJ3ABPath? = null

    @SerializedName("paj2_registration_fields_order")
    private var registrationFieldsOrderABPath: RegistrationFieldsOrderABPath? = null

    /**
     * The boolean flags from here down are not written to the parcel, so they hold their
     * initializers on an unparcelled instance. Because the class has a no-arg constructor, those
     * initializers also apply when the JSON omits a key.
     */
    @SerializedName("show_celeb_animation")
    private var showCelebAnimation = false

    @SerializedName("show_truecaller")
    private var showTrueCaller = false

    @SerializedName("show_truecaller_PS")
    private var showTruecallerPS = false

    /**
     * Declared `val` with a default of true, so nothing in this class changes them after
     * construction.
     */
    @SerializedName("show_contact_permission")
    private val contactPermission = true

    @SerializedName("show_whatsapp_on_get_otp")
    private val showWhatsAppOnGetOTP = true
    @SerializedName("show_whatsapp_on_resend_otp")
    private val showWhatsAppOnResendOTP = true
    @SerializedName("show_eighteen_plus_on_AG")
    private val showEighteenPlusImageOnAG = true
    @SerializedName("show_whatsapp_otp_in_checkbox")
    private val showWhatsAppCheckbox = true

    // Fixed path; the parsed value is only carried through the parcel
    fun getAnimationValidationABPath(): AnimationValidationABPath {
        return AnimationValidationABPath.TEST_PATH_3
    }

    fun getPAJ3ABPath(): PAJ3ABPath {
        return PAJ3ABPath.TEST_PATH_2
    }

    /**
     * `PAJBAFABPath` has no backing field; this always yields `TEST_PATH_5`.
     */
    fun getPAJBAFABPath(): PAJBAFABPath {
        return PAJBAFABPath.TEST_PATH_5
    }

    /**
     * Falls back to `EMAIL_FIRST` when the key was absent, the name did not match an enum
     * constant, or the parcel carried null.
     */
    fun getRegistrationFieldsOrderABPath(): RegistrationFieldsOrderABPath {
        return registrationFieldsOrderABPath ?: RegistrationFieldsOrderABPath.EMAIL_FIRST
    }

    /**
     * Reads the config held by `PreferenceManager`, so the result is the same whichever
     * `ConfigABValue` instance this is called on.
     */
    fun showCelebAnimation(): Boolean {
        return PreferenceManager.getInstance().configABValue.showCelebAnimation
    }

    fun showContactPermission(): Boolean {
        return PreferenceManager.getInstance().configABValue.contactPermission
    }

    fun showEighteenPlusImageOnAG(): Boolean {
        return showEighteenPlusImageOnAG
    }

    /**
     * A Play Store build uses only `showTruecallerPS`. Other builds need both the runtime var
     * `enableTrueCaller` (default false) and `showTrueCaller`. Any exception, for example from the
     * preference lookup, yields false.
     */
    fun showTrueCallerDialog(): Boolean {
        return try {
            if (KrakenApplication.isPlaystoreBuild) {
                PreferenceManager.getInstance().configABValue.showTruecallerPS
            } else {
                if (RunTimeVarsUtility.getBooleanRunTimeVar(
                        "enableTrueCaller", false
                    )
                    && PreferenceManager.getInstance().configABValue.showTrueCaller
                )

                    true else false
            }
        } catch (e: Exception) {
            false
        }
    }

    fun showWhatsAppCheckbox(): Boolean {
        return showWhatsAppCheckbox
    }

    fun showWhatsAppOnGetOTP(): Boolean {
        return showWhatsAppOnGetOTP
    }

    // Shown on resend only when it was not already shown on get OTP
    fun showWhatsAppOnResendOTP(): Boolean {
        // With the defaults (both true), this returns false, because the prompt was already shown
        // on get OTP.
        return if (showWhatsAppOnGetOTP) false else showWhatsAppOnResendOTP
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is: mode string, three visibility bytes, two bonus strings, bonus int, a
     * presence byte with an optional list, then three enum names. The constructor reads in exactly
     * this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(registrationMode)
        parcel.writeByte((if (isMobileFieldVisible) 1 else 0).toByte())
        parcel.writeByte((if (isBREVisible) 1 else 0).toByte())
        parcel.writeByte((if (isPaymentPartnersVisible) 1 else 0).toByte())
        parcel.writeString(bonusFirstText)
        parcel.writeString(bonusSecondText)
        parcel.writeInt(bonusAmount)
        // The presence byte lets the reader tell a null list from an empty one.
        if (testimonialList == null) {
            parcel.writeByte(0.toByte())
        } else {
            parcel.writeByte(1.toByte())
            parcel.writeList(testimonialList)
        }
        // Enums are stored by name, with null written when unset; the reader turns a null string
        // back into a null field.
        if (animationValidationABPath != null) {
            parcel.writeString(animationValidationABPath?.name)
        } else {
            parcel.writeString(null)
        }
        if (paj3ABPath != null) {
            parcel.writeString(paj3ABPath?.name)
        } else {
            parcel.writeString(null)
        }
        if (registrationFieldsOrderABPath != null) {
            parcel.writeString(registrationFieldsOrderABPath?.name)
        } else {
            parcel.writeString(null)
        }
    }

    /**
     * Restores the fields written by `writeToParcel`. The flags that are not parcelled keep their
     * declared defaults.
     */
    constructor(parcel: Parcel) : this() {
        registrationMode = parcel.readString()
        isMobileFieldVisible = parcel.readByte().toInt() != 0
        isBREVisible = parcel.readByte().toInt() != 0
        isPaymentPartnersVisible = parcel.readByte().toInt() != 0
        bonusFirstText = parcel.readString()
        bonusSecondText = parcel.readString()
        bonusAmount = parcel.readInt()
        // If reading the testimonials throws, the error is logged and the field keeps its prior
        // value. The enum reads below then continue from the parcel's current position.
        try {

            val testimonialListAvailable = parcel.readByte().toInt()
            if (testimonialListAvailable == 1) {
                testimonialList = ArrayList()
                // `readList` fills the list just assigned; the cast is needed because the property
                // is declared as a read-only `List`.
                parcel.readList(
                    testimonialList as ArrayList<TestimonialResponseEntity>,
                    TestimonialResponseEntity::class.java.classLoader
                )
            } else {
                testimonialList = null
            }
        } catch (exception: Exception) {
            Log.e(
                "ConfigABValue",
                " constructor :: Exception while adding testimonialList into parcelable..."
            )
            exception.printStackTrace()
        }
        try {
          // An unrecognised name makes `valueOf` throw `IllegalArgumentException`, which is
          // caught, leaving the field null. The two blocks below follow the same rule.
          animationValidationABPath = parcel.readString()?.let { animationPathEmumValue ->
             AnimationValidationABPath.valueOf(animationPathEmumValue)
          }
        }catch (e: java.lang.IllegalArgumentException){
            e.printStackTrace()
        }
        try {
           paj3ABPath = parcel.readString()?.let { paj3ABPathName ->
              PAJ3ABPath.valueOf(paj3ABPathName)
           }
        }catch (e: java.lang.IllegalArgumentException){
            e.printStackTrace()
        }
        try {
          registrationFieldsOrderABPath =
              parcel.readString()?.let { registrationFieldsOrderName ->
                  RegistrationFieldsOrderABPath.valueOf(registrationFieldsOrderName)
              }
        }catch (e: java.lang.IllegalArgumentException){
            e.printStackTrace()
        }
    }

    /**
     * Android looks up the static `CREATOR` field to rebuild instances; naming the companion
     * `CREATOR` produces that field.
     */
    companion object CREATOR : Parcelable.Creator<ConfigABValue> {
        override fun createFromParcel(parcel: Parcel): ConfigABValue {
            return ConfigABValue(parcel)
        }

        /**
         * Supplies a null-filled array of the requested size, as `Parcelable.Creator` requires for
         * typed arrays.
         */
        override fun newArray(size: Int): Array<ConfigABValue?> {
            return arrayOfNulls(size)
        }
    }


}
