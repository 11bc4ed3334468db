/*
 * Sets fixed attribution fields on install and conversion payloads, picking the field set by which
 * store-build check passes. The checks run in a fixed order: the aura check first, then the three
 * store builds. The first check that returns true decides the values, and when none does the input
 * passes through with nothing added. createAppFlyerPayload edits the caller's map in place and
 * returns it. createAppFlyerConversionSuccessPayload copies a map into a new JSONObject and edits
 * that copy. getAppStoreUrl picks a base URL from the active flavor.
 */
package com.bralanor.coregame.common.deeplink.util

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.unitymodule.model.config.OemAppUrls
import com.google.gson.Gson
import org.json.JSONObject

object OEMUtils {

    private const val OEM_SAMSUNG_AURA = "OEM_SAMSUNG_AURA"
    private const val SOURCE_LANDING_PAGE = "LANDING_PAGE"
    private const val OEM_STORE_KARBON = "OEM_STORE_KARBON"
    private const val OEM_STORE_GIONEE = "OEM_STORE_GIONEE"
    private const val OEM_STORE_OPPO = "OEM_STORE_OPPO"
    private const val OEM_STORE_HUAWEI = "OEM_STORE_HUAWEI"
    private const val OEM_STORE_XIAOMI = "OEM_STORE_XIAOMI"
    private const val OEM_STORE_VIVO = "OEM_STORE_VIVO"
    private const val OEM_STORE_SAMSUNG = "OEM_STORE_SAMSUNG"
    private const val OEM_STORE_MICROMAX = "OEM_STORE_MICROMAX"

    /**
     * Each of these build checks returns a constant false as written, so code that branches on
     * them takes its non-store path.
     */
    fun isKarbonStoreBuild(): Boolean {
        return false
    }

    fun isGioneeStoreBuild(): Boolean {
        return false
    }

    fun isMicromaxStoreBuild(): Boolean {
        return false
    }

    fun isSamsungAuraBuild(): Boolean {
        return false
    }

    fun isOemStore(): Boolean {
        return false
    }

    fun getAppStoreUrl(): String {
        // Reads oemAppUrls from the application's runtime variables and narrows it with a type
        // check; a missing or differently typed entry just skips the block.
        val url = KrakenApplication.runtimeVars["oemAppUrls"]
        if (url is OemAppUrls) {
            val urls: OemAppUrls = url
        }

        // The result depends only on the flavor: mrcUrl when FlavorManager reports any RC flavor,
        // otherwise reverieBaseUrl.
        return if (FlavorManager.isAnyRCFlavor()) UrlUtility.mrcUrl else UrlUtility.reverieBaseUrl
    }


    /**
     * Returns the same map it was given, so the caller's own object gains the keys too, and put
     * overwrites any value already stored under them. With every build check returning false,
     * parameters comes back exactly as passed. isMecFlavor only changes the aura branch, because
     * each store branch writes identical fields for both flag values and the branches differ from
     * each other only in af_adset.
     */
    fun createAppFlyerPayload(parameters: HashMap<String, Any>, isMecFlavor: Boolean): HashMap<String, Any> {
        if (isSamsungAuraBuild()) {
            // for aura OEM app

            if (isMecFlavor) {
                parameters.put("media_source", "aura_int")
                parameters.put("pid", "aura_int")
                parameters.put("af_prt", "affinityveve")
                parameters.put("af_channel", "m1c_siteplug")
                parameters.put("af_adset", "oem_aura")
            } else {
                parameters.put("pid", "aura_int")
                parameters.put("media_source", "aura_int")
                parameters.put("af_prt", "affinityveve")
                parameters.put("af_channel", "veve")
                parameters.put("af_ad", "bundle_install")
                parameters.put("af_adset", "oem_samsung_aura")
            }
        } else if (isKarbonStoreBuild()) {
            // Store builds share pid, media_source, af_channel and af_ad; only af_adset names the
            // build.
            if (isMecFlavor) {
                parameters.put("pid", "mfaas_int")
                parameters.put("media_source", "mfaas_int")
                parameters.put("af_channel", "affle_oem")
                parameters.put("af_ad", "app_embedded_utms")
                parameters.put("af_adset", "oem_karbon")
            } else {
                parameters.put("pid", "mfaas_int")
                parameters.put("media_source", "mfaas_int")
                parameters.put("af_channel", "affle_oem")
                parameters.put("af_ad", "app_embedded_utms")
                parameters.put("af_adset", "oem_karbon")
            }
        } else if (isMicromaxStoreBuild()) {
            if (isMecFlavor) {
                parameters.put("pid", "mfaas_int")
                parameters.put("media_source", "mfaas_int")
                parameters.put("af_channel", "affle_oem")
                parameters.put("af_ad", "app_embedded_utms")
                parameters.put("af_adset", "oem_micromax")
            } else {
                parameters.put("pid", "mfaas_int")
                parameters.put("media_source", "mfaas_int")
                parameters.put("af_channel", "affle_oem")
                parameters.put("af_ad", "app_embedded_utms")
                parameters.put("af_adset", "oem_micromax")
            }
        } else if (isGioneeStoreBuild()) {
            if (isMecFlavor) {
                parameters.put("pid", "mfaas_int")
                parameters.put("media_source", "mfaas_int")
                parameters.put("af_channel", "affle_oem")
                parameters.put("af_ad", "app_embedded_utms")
                parameters.put("af_adset", "oem_gionee")
            } else {
                parameters.put("pid", "mfaas_int")
                parameters.put("media_source", "mfaas_int")
                parameters.put("af_channel", "affle_oem")
                parameters.put("af_ad", "app_embedded_utms")
                parameters.put("af_adset", "oem_gionee")
            }
        }
        return parameters
        }

        /**
         * Unlike createAppFlyerPayload, this reads the MEC flag from FlavorManager itself and
         * leaves the input map untouched, since it edits a new object. It overlays the same
         * values, replacing any matching keys that arrived in data.
         */
        fun createAppFlyerConversionSuccessPayload(data: Map<String, Any>): JSONObject {
            // Gson turns the map into JSON text, and JSONObject parses that text back, so nested
            // maps become nested JSON objects.
            val obj = Gson().toJson(data)
            val json = JSONObject(obj)
            val isMecFlavor = FlavorManager.isAnyMECFlavor()
            if (isSamsungAuraBuild()) {
                // for aura OEM app
                if (isMecFlavor) {
                    json.put("media_source", "aura_int")
                    json.put("pid", "aura_int")
                    json.put("af_prt", "affinityveve")
                    json.put("af_channel", "m1c_siteplug")
                    json.put("af_adset", "oem_aura")
                } else {
                    json.put("pid", "aura_int")
                    json.put("media_source", "aura_int")
                    json.put("af_prt", "affinityveve")
                    json.put("af_channel", "veve")
                    json.put("af_ad", "bundle_install")
                    json.put("af_adset", "oem_samsung_aura")
                }
            } else if (isKarbonStoreBuild()) {
                json.put("pid", "mfaas_int")
                json.put("media_source", "mfaas_int")
                json.put("af_channel", "affle_oem")
                json.put("af_ad", "app_embedded_utms")
                json.put("af_adset", "oem_karbon")
            } else if (isMicromaxStoreBuild()) {
                json.put("pid", "mfaas_int")
                json.put("media_source", "mfaas_int")
                json.put("af_channel", "affle_oem")
                json.put("af_ad", "app_embedded_utms")
                json.put("af_adset", "oem_micromax")
            } else if (isGioneeStoreBuild()) {
                json.put("pid", "mfaas_int")
                json.put("media_source", "mfaas_int")
                json.put("af_channel", "affle_oem")
                json.put("af_ad", "app_embedded_utms")
                json.put("af_adset", "oem_gionee")
            }
            // With none of the build checks passing, this is simply the JSON form of data.
            return json

    }
}
