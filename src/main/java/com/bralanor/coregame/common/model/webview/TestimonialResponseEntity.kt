/*
 * Holds one testimonial's header, title, content and image URL. Gson reads it from JSON, and
 * Android components send it between them as a Parcelable. All four fields are nullable strings,
 * written and read back in the same order, so a null field comes back as null.
 */
package com.bralanor.coregame.common.model.webview

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TestimonialResponseEntity(
        @SerializedName("header") var header: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("content") val content: String? = null,
        @SerializedName("imageUrl") val imageUrl: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order must match the reads in createFromParcel; swapping two writes would quietly swap
     * those two fields when they are read back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(header)
        out.writeString(title)
        out.writeString(content)
        out.writeString(imageUrl)
    }

    companion object CREATOR : Parcelable.Creator<TestimonialResponseEntity> {
        override fun createFromParcel(parcel: Parcel): TestimonialResponseEntity {
            return TestimonialResponseEntity(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TestimonialResponseEntity?> {
            return arrayOfNulls(size)
        }
    }
}
