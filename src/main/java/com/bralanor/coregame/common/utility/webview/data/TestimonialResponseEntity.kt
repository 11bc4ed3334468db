/*
 * Holds four optional strings that Gson fills from the JSON keys header, title, content and
 * imageUrl, and lets the object pass through an Android Parcel. The secondary constructor rebuilds
 * the object from a Parcel, and writeToParcel flattens it into one. Both must handle the fields in
 * the same order.
 */
package com.bralanor.coregame.common.utility.webview.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TestimonialResponseEntity(@SerializedName("header") var header: String? = null, @SerializedName("title") val title: String? = null, @SerializedName("content") val content: String? = null, @SerializedName("imageUrl") val imageUrl: String? = null) : Parcelable {
    /**
     * Reads the strings in the order writeToParcel writes them: header, title, content, imageUrl.
     * If either side is reordered, the values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(header)
            writeString(title)
            writeString(content)
            writeString(imageUrl)
        }
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TestimonialResponseEntity> {
        override fun createFromParcel(parcel: Parcel): TestimonialResponseEntity {
            return TestimonialResponseEntity(parcel)
        }

        /**
         * The array's slots start as null and are filled later by the caller.
         */
        override fun newArray(size: Int): Array<TestimonialResponseEntity?> {
            return arrayOfNulls(size)
        }
    }

}
