/*
 * Analytics metadata for a picker choice, which Gson writes under the SerializedName keys. The
 * constructor is private, so instances come only from the nested Builder. The Builder holds the
 * two choices as "true" or "false" strings. build() creates the object, whose init block has
 * already set osName, and then copies those strings in. A choice whose setter was never called
 * stays null, and Gson leaves it out.
 */
package com.bralanor.coregame.common.model.payload

import android.os.Build

import com.bralanor.coregame.common.utility.analytics.models.AnalyticsMetadata

import com.google.gson.annotations.SerializedName

class GooglePickerMetadata private constructor() : AnalyticsMetadata() {

    @SerializedName("chose_suggested_options")
    private var choseSuggestedOption: String? = null

    @SerializedName("chose_none_of_the_above")
    private var choseNoneOfTheAbove: String? = null

    @SerializedName("os_name")
    private var osName: String? = null

    /**
     * Scans the public constants of Build.VERSION_CODES and keeps the name of one whose int value
     * equals the running SDK_INT. If several constants share that value, the one seen last wins.
     * If none match, osName stays null.
     */
    init {
        val fields = Build.VERSION_CODES::class.java.fields
        for (field in fields) {
            val fieldName = field.name
            var fieldValue = -1
            try {
                //get the value of this int with respect to android.os.Build.VERSION_CODES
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
    }

    class Builder {
        private var isSuggestedOptionChosen: String? = null
        private var isNoneOfTheAboveChosen: String? = null

        fun setChoseNoneOfTheAbove(value: Boolean): Builder {
            this.isNoneOfTheAboveChosen = value.toString()
            return this
        }

        fun setChoseSuggestedOption(value: Boolean): Builder {
            this.isSuggestedOptionChosen = value.toString()
            return this
        }

        fun build(): GooglePickerMetadata {
            val metadata = GooglePickerMetadata()
            metadata.choseNoneOfTheAbove = isNoneOfTheAboveChosen
            metadata.choseSuggestedOption = isSuggestedOptionChosen
            return metadata
        }
    }
}
