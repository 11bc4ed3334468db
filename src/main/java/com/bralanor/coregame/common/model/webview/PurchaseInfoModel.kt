/*
 * Holds the purchase details of a tournament ticket. Gson fills it from JSON using the
 * SerializedName keys, which differ from several property names; for example, "ticketId" fills
 * mTicketId. Android components pass it between them as a Parcelable. writeToParcel writes the
 * twelve fields in declaration order, and CREATOR reads them back in that same order. Adding,
 * removing or reordering a field therefore needs the same change in both places.
 */
package com.bralanor.coregame.common.model.webview

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PurchaseInfoModel(

    @SerializedName("ticketId")
    var mTicketId: Long = 0,

    @SerializedName("mTournamentId")
    var mTournamentId: String? = null,

    @SerializedName("mTournamentName")
    var mTournamentName: String? = null,

    @SerializedName("isInstallment")
    var mIsInstalment: Boolean = false,

    @SerializedName("installmentNumber")
    var mInstalmentNumber: Int = 0,

    @SerializedName("mTotalInstalments")
    var mTotalInstalments: Int = 0,

    @SerializedName("mOfferEndTime")
    var mOfferEndTime: String? = "0",

    @SerializedName("amount")
    var mAmount: Double = 0.0,

    @SerializedName("mGeoLocState")
    var mGeoLocState: String? = "",

    @SerializedName("mIsFromFrontTicketView")
    var mIsFromFrontTicketView: Boolean = false,

    @SerializedName("isOffline")
    var mIsOffline: Boolean = false,

    @SerializedName("widgetsource")
    var widgetsource: String? = "royalentry"

) : Parcelable {

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(mTicketId)
        out.writeString(mTournamentId)
        out.writeString(mTournamentName)
        // Booleans go into the parcel as the ints 1 or 0, and createFromParcel turns them back
        // with != 0.
        out.writeInt(if (mIsInstalment) 1 else 0)
        out.writeInt(mInstalmentNumber)
        out.writeInt(mTotalInstalments)
        out.writeString(mOfferEndTime)
        out.writeDouble(mAmount)
        out.writeString(mGeoLocState)
        out.writeInt(if (mIsFromFrontTicketView) 1 else 0)
        out.writeInt(if (mIsOffline) 1 else 0)
        out.writeString(widgetsource)
    }

    companion object CREATOR : Parcelable.Creator<PurchaseInfoModel> {
        override fun createFromParcel(parcel: Parcel): PurchaseInfoModel {
            // The arguments are positional, so each read must line up with the constructor
            // parameter at the same index; for example, the fourth read, an int, becomes
            // mIsInstalment.
            return PurchaseInfoModel(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PurchaseInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
