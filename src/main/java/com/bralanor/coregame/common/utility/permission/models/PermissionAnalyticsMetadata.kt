/*
 * Assembles one permission analytics record whose fields carry Gson @SerializedName keys. The
 * constructor fills the fields inherited from AnalyticsMetadata (user, device id, channel,
 * session, time) and finds osName by reflection over Build.VERSION_CODES. Builder takes the
 * required values up front and collects the optional flags through chainable setters. These
 * setters can be called in any order or skipped. build() creates the record and copies every value
 * into its private fields.
 */
package com.bralanor.coregame.common.utility.permission.models

import android.content.Context
import android.os.Build
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.analytics.models.AnalyticsMetadata
import com.google.gson.annotations.SerializedName

class PermissionAnalyticsMetadata(context:Context, channel_id : Int, mUserName: String, mUserId: String) :
    AnalyticsMetadata() {

    @SerializedName("initiation_point")
    private var initiationPoint: String? = null

    @SerializedName("type_of_permission")
    private var permissionType: String? = null

    /**
     * Each flag holds "true" or "false", or stays null when its Builder setter was never called.
     */
    @SerializedName("permission_given_beforehand")
    private var isPermissionAlreadyAvailable: String? = null

    @SerializedName("clicked_on_never_ask_again")
    private var isNeverAskAgainClick: String? = null

    @SerializedName("clicked_on_deny")
    private var isDenyClick: String? = null

    @SerializedName("clicked_on_allow")
    private var isAllowClick: String? = null

    @SerializedName("is_hard_deny_rationale")
    private var isHardDenyRationale: String? = null

    @SerializedName("os_name")
    private var osName: String? = null

    init{
        // Pick the VERSION_CODES name whose value matches the running SDK level
        val fields = Build.VERSION_CODES::class.java.fields
        // The loop has no break, so if several constant names share the running level, the last
        // one iterated wins; if none match, osName stays null.
        for (field in fields) {
            val fieldName = field.name
            var fieldValue = -1

            // When reading a field throws, fieldValue keeps -1, which cannot equal a real SDK
            // level, so that field is skipped.
            try {
                fieldValue = field.getInt(Any())
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                osName = fieldName
            }
        }
        // These inherited fields are filled on every construction; channel_id is stored as its
        // decimal string, e.g. 7 becomes "7".
        username = mUserName
        userId = mUserId
        deviceId = NativeUtil.getDeviceId1(context)
        channelId = channel_id.toString()
        ipAddress = ""
        location = ""
        sessionId = KrakenApplication.runtimeVars["SSID"].toString()
        time = NativeUtil.getCurrentTime()

    }

    class Builder(

        private val context: Context,
        private val channelId: Int,
        private val initiationPoint: String,
        private val permissionType: String,
        private val userName: String,
        private val userId: String
    ) {

        private var isPermissionAlreadyAvailable: String? = null
        private var isNeverAskAgainClick: String? = null
        private var isDenyClick: String? = null
        private var isAllowClick: String? = null
        private var isHardDenyRationale: String? = null

        /**
         * Each setter stores Boolean.toString() and returns the same Builder so calls can be
         * chained.
         */
        fun setPermissionAlreadyAvailableOrNot(isAvailable: Boolean): Builder {
            this.isPermissionAlreadyAvailable = isAvailable.toString()
            return this
        }

        fun setNeverAskAgainClickedOrNot(isClicked: Boolean): Builder {
            this.isNeverAskAgainClick = isClicked.toString()
            return this
        }

        fun setDenyClickedOrNot(isClicked: Boolean): Builder {
            this.isDenyClick = isClicked.toString()
            return this
        }

        fun setAllowClickedOrNot(isClicked: Boolean): Builder {
            this.isAllowClick = isClicked.toString()
            return this
        }

        fun setHardDenyRationaleOrNot(isShown: Boolean): Builder {
            this.isHardDenyRationale = isShown.toString()
            return this
        }

        fun build(): PermissionAnalyticsMetadata {
            // The constructor runs first and sets the time, so each build() call yields a new
            // record with its own timestamp. The assignments below reach the outer class's private
            // fields because Builder is nested inside it.
            val metaData = PermissionAnalyticsMetadata(context, channelId, userName, userId)
            metaData.initiationPoint = initiationPoint
            metaData.permissionType = permissionType
            metaData.isPermissionAlreadyAvailable = isPermissionAlreadyAvailable
            metaData.isNeverAskAgainClick = isNeverAskAgainClick
            metaData.isDenyClick = isDenyClick
            metaData.isAllowClick = isAllowClick
            metaData.isHardDenyRationale = isHardDenyRationale
            return metaData
        }
    }
}
