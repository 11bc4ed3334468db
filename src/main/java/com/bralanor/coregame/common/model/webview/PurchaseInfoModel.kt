package com.bralanor.coregame.common.model.webview

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName as c_2

/**
 * Some annotation strings differ from the property names, e.g. "isInstallment" for mIsInstalment.
 * Renaming a property leaves its string unchanged.
 */
data class PurchaseInfoModel(

    @c_2("ticketId")
    var mTicketId: Long = 0,

    @c_2("mTournamentId")
    var mTournamentId: String? = null,

    @c_2("mTournamentName")
    var mTournamentName: String? = null,

    @c_2("isInstallment")
    var mIsInstalment: Boolean = false,

    @c_2("installmentNumber")
    var mInstalmentNumber: Int = 0,

    @c_2("mTotalInstalments")
    var mTotalInstalments: Int = 0,

    @c_2("mOfferEndTime")
    var mOfferEndTime: String? = "0",

    @c_2("amount")
    var mAmount: Double = 0.0,

    @c_2("mGeoLocState")
    var mGeoLocState: String? = "",

    @c_2("mIsFromFrontTicketView")
    var mIsFromFrontTicketView: Boolean = false,

    @c_2("isOffline")
    var mIsOffline: Boolean = false,

    @c_2("widgetsource")
    var widgetsource: String? = "royalentry"

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel stores no field names. This write order must match the argument order in
     * createFromParcel, or every later value is misread.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(mTicketId)
        out.writeString(mTournamentId)
        out.writeString(mTournamentName)
        // Booleans are written as 1 or 0 and read back as != 0.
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
            // Reads follow the constructor's positional order, which is the order writeToParcel
            // uses.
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
