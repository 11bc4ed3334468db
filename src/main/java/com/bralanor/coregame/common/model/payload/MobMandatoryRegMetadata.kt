/*
 * Builds the JSON metadata string attached to registration and login tracking events. Each
 * getMetadataExtra call creates a fresh MobMandatoryRegMetadata and fills it from the source
 * enums, from the A/B config and state held in PreferenceManager, and through the inherited
 * device, user, network, session and time setters. It then serializes the object with Gson. When
 * the caller passes an extra JSON string, that string's keys are merged over the serialized
 * fields. The addExtraMetadataToTrackingEvent overloads add one key at a time to a string produced
 * this way. No state is kept between calls, since each call reads preferences and the device
 * again.
 */
package com.bralanor.coregame.common.model.payload

import android.os.Build
import android.text.TextUtils

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.webview.ConfigABValue
import com.bralanor.coregame.common.utility.analytics.models.AnalyticsMetadata
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.google.firebase.crashlytics.FirebaseCrashlytics

import com.google.gson.Gson

import com.google.gson.annotations.SerializedName

import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

/**
 * Gson writes these fields under their SerializedName keys. Renaming a Kotlin property leaves the
 * tracked key unchanged, but editing an annotation changes what is sent.
 */
class MobMandatoryRegMetadata : AnalyticsMetadata() {

    // Ordinal of the configured AnimationValidationABPath
    @SerializedName("animation_validation_ab_path")
    var authenticationValidationABPath = 0


    // Ordinal of the configured PAJBAFABPath
    @SerializedName("paj2_ab_path")
    var passwordAddressABPath = 0

    // Whether this journey is with fallback ABPath config
    @SerializedName("isFallbackPath")
    var isFallbackPath = false

    @SerializedName("source_screen")
    var sourceScreen : String? = null//Source Name for the tracking.

    @SerializedName("sourceOfReg")
    var sourceOfReg : String? = null // Source of the reg flow, the name of a Source

    @SerializedName("is_post_cta_click")
    var isPostCTAClick = false // Flow is from post_cta_click flow


    //Name of the current state
    @SerializedName("state")
    var state : String? = null

    /**
     * Only the name is used: sourceOfReg receives it as is, so MEC is sent as "MEC".
     */
    enum class Source {
        FB, APPLE, RC, MEC
    }

    /**
     * The four-argument overload writes this lowercased into source_screen, so FB_REG becomes
     * "fb_reg".
     */
    enum class SourceScreen {
        RC_LOGIN, RC_REG, FB_LOGIN, FB_REG
    }

    enum class JourneyType {
        REGISTER_FOR_FREE, LOGIN_CTA, FB_SIGN_UP, FB_SIGN_IN, APPLE_SIGN_UP, APPLE_SIGN_IN, FB_COMBINE, COMBINE_CTA
    }

    companion object {
        /**
         * Returns the metadata JSON, or that JSON with extraMetadata's keys merged over it. If
         * anything throws, the exception is printed and recorded in Crashlytics, and the result is
         * whatever jsonObject held at that moment. That is "{}" if the failure came before line
         * conversion to JSONObject, the metadata alone if parsing extraMetadata failed, or a
         * partly merged object if copying failed.
         */
        fun getMetadataExtra(extraMetadata: String?, source: Source?): String {

            var jsonObject = JSONObject()
            try {

                val metadata = MobMandatoryRegMetadata()
                source?.let {
                    metadata.sourceOfReg = source.name
                }

                val context = KrakenApplication.getApplicationContext()
                val preference: PreferenceManager = PreferenceManager.getInstance()


                // The config is parsed only when non-empty, and each A/B path is stored by its
                // ordinal. A missing config or a null path therefore leaves 0, which is also the
                // ordinal of the enum's first constant.
                if (!TextUtils.isEmpty(preference.configData)) {
                    (Gson().fromJson(preference.configData, ConfigABValue::class.java) as ConfigABValue)
                        .getAnimationValidationABPath()?.let {
                            metadata.authenticationValidationABPath = it.ordinal
                        }
                    (Gson().fromJson(preference.configData, ConfigABValue::class.java) as ConfigABValue)
                        .getPAJBAFABPath()?.let {
                            metadata.passwordAddressABPath = it.ordinal
                        }
                }

                metadata.isFallbackPath = preference.getFallbackAbConfig()

                // An empty or null current state leaves the state field null, so default Gson
                // omits the key.
                var state = preference.currentState ?: ""
                if (!TextUtils.isEmpty(state)) {
                    metadata.state = state
                }

                metadata.setDeviceId(NativeUtil.getDeviceId1(context))
                // The OTP verification user id is set first and then replaced by the stored user
                // id unless that id prints as "0". For example, a stored 0 with OTP id 42 sends
                // 42, while a stored 17 sends 17.
                metadata.setUserId(PreferenceManager.getInstance(context).getUserIdForVerifyOtp().toString())

                val userId: String = preference.userId.toString()
                if (userId != "0") {
                    metadata.setUserId(userId)
                }

                metadata.setNetworkType(RouterUtility.getNetworkType(context))
                metadata.setDeviceModel(Build.MODEL)
                metadata.setDeviceVendor(Build.MANUFACTURER)
                metadata.setChannelId(NativeUtil.getChannelId())
                metadata.setSessionId(PreferenceManager.getInstance().getSSID())
                metadata.setTime(NativeUtil.getCurrentTime())


                val gson = Gson()
                // Without extras, the Gson output is returned directly, with no org.json round
                // trip.
                if (extraMetadata == null) {
                    return gson.toJson(metadata)
                }
                jsonObject = JSONObject(gson.toJson(metadata))
                val extraJSON = JSONObject(extraMetadata)
                val iter = extraJSON.keys()
                // Extra keys overwrite metadata keys of the same name, so an extra "state"
                // replaces the state read from preferences.
                while (iter.hasNext()) {
                    val key = iter.next()
                    val value = extraJSON[key]
                    jsonObject.put(key, value)
                }

            } catch (exception: Exception) {
                exception.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
            return jsonObject.toString()
        }


        /**
         * Same result as the other overload, plus sourceScreen and isPostCTAClick.
         */
        fun getMetadataExtra(extraMetadata: String?, source: Source?, sourceScreen: SourceScreen?, isPostCTAClick: Boolean): String {

            var jsonObject = JSONObject()
            try {

                val metadata = MobMandatoryRegMetadata()
                source?.let {
                    metadata.sourceOfReg = source.name
                }
                val context = KrakenApplication.getApplicationContext()
                val preference: PreferenceManager = PreferenceManager.getInstance(context)

                // Unlike the first overload, this one does not check configData for emptiness
                // first. Instead, the safe call on the parse result skips the ordinal when parsing
                // yields null.
                Gson().fromJson(preference.configData, ConfigABValue::class.java)?.getAnimationValidationABPath()?.let {
                    metadata.authenticationValidationABPath = it.ordinal
                }
                Gson().fromJson(preference.configData, ConfigABValue::class.java)?.getPAJBAFABPath()?.let {
                    metadata.passwordAddressABPath = it.ordinal
                }
                metadata.isFallbackPath = PreferenceManager.getInstance(context).getFallbackAbConfig()

                sourceScreen?.let {
                    metadata.sourceScreen = sourceScreen.name.lowercase(Locale.getDefault())
                }

                // Always assigned, so is_post_cta_click is written even when false.
                metadata.isPostCTAClick = isPostCTAClick

                var state = preference.currentState ?: ""
                if (!TextUtils.isEmpty(state)) {
                    metadata.state = state
                }

                metadata.setDeviceId(NativeUtil.getDeviceId1(context))
                // The user id follows the same order as the other overload: the OTP id first, then
                // the stored id unless it is "0".
                metadata.setUserId(PreferenceManager.getInstance().getUserIdForVerifyOtp().toString())

                val userId: String = preference.userId.toString()
                if (userId != "0") {
                    metadata.setUserId(userId)
                }

                metadata.setNetworkType(RouterUtility.getNetworkType(context))
                metadata.setDeviceModel(Build.MODEL)
                metadata.setDeviceVendor(Build.MANUFACTURER)
                metadata.setChannelId(NativeUtil.getChannelId())
                metadata.setSessionId(PreferenceManager.getInstance().getSSID())
                metadata.setTime(NativeUtil.getCurrentTime())

                val gson = Gson()
                if (extraMetadata == null) {
                    return gson.toJson(metadata)
                }
                jsonObject = JSONObject(gson.toJson(metadata))
                val extraJSON = JSONObject(extraMetadata)
                val iter = extraJSON.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    val value = extraJSON[key]
                    jsonObject.put(key, value)
                }

            } catch (exception: Exception) {
                exception.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
            return jsonObject.toString()
        }

        /**
         * Each overload parses metadata, sets one key, overwriting any existing value, and returns
         * the new string. If metadata is not valid JSON, the JSONException is printed and the
         * input is returned unchanged.
         */
        fun addExtraMetadataToTrackingEvent(metadata: String, key: String?, value: String?): String {
            try {
                val jsonObject = JSONObject(metadata)
                jsonObject.put(key, value)
                return jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return metadata
        }

        /**
         * Boolean variant, so the value is stored as a JSON boolean rather than a string.
         */
        fun addExtraMetadataToTrackingEvent(metadata: String, key: String?, value: Boolean): String {
            try {
                val jsonObject = JSONObject(metadata)
                jsonObject.put(key, value)
                return jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return metadata
        }

        /**
         * Int variant, so the value is stored as a JSON number.
         */
        fun addExtraMetadataToTrackingEvent(metadata: String, key: String?, value: Int): String {
            try {
                val jsonObject = JSONObject(metadata)
                jsonObject.put(key, value)
                return jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return metadata
        }
    }
}
