/*
 * Value object for an embedded picture's metadata: picture type, MIME type, description, size,
 * colour depth and count, and raw bytes. It travels across Parcels through CREATOR and compares by
 * value. Both interface accessors, W and f1, return null.
 */
package media.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import hashing.HashCombiner;

import text.LogMessageBuilder;

import tf.m0_2;

import th.c0_2;

public final class PictureFrame implements ng.a_2.b_2 {
    /**
     * Rebuilds an instance through the Parcel constructor, and newArray gives a typed array of the
     * requested size.
     */
    public static final Parcelable.Creator<PictureFrame> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new PictureFrame(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new PictureFrame[size];
        }
    };
    public final int colorCount;
    public final int colorDepth;
    public final String description;
    public final int height;
    public final String mimeType;
    public final byte[] pictureData;
    public final int pictureType;
    public final int width;

    public PictureFrame(int pictureType, String mimeType, String description, int width, int height, int colorDepth, int colorCount, byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.pictureData = pictureData;
    }

    @Override
    public final m0_2 W() {
        return null;
    }

    @Override
    public final byte[] f1() {
        return null;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares the exact class and then all eight fields, with pictureData compared by
        // content. mimeType and description must be non-null, or equals throws
        // NullPointerException.
        if (obj != null && PictureFrame.class == obj.getClass()) {
            PictureFrame pictureFrame = (PictureFrame) obj;
            if (this.pictureType != pictureFrame.pictureType || !this.mimeType.equals(pictureFrame.mimeType) || !this.description.equals(pictureFrame.description) || this.width != pictureFrame.width || this.height != pictureFrame.height || this.colorDepth != pictureFrame.colorDepth || this.colorCount != pictureFrame.colorCount || !Arrays.equals(this.pictureData, pictureFrame.pictureData)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds fields in 31-multiplier steps from the seed 527, so pictureType 3 starts at
        // (3+527)*31 = 16430.
        int result = (this.pictureType + 527) * 31;
        int mimeHash = HashCombiner.combine(this.mimeType, result, 31);
        int fieldsHash = ((((HashCombiner.combine(this.description, mimeHash, 31) + this.width) * 31 + this.height) * 31 + this.colorDepth) * 31 + this.colorCount) * 31;
        // Uses Arrays.hashCode so equal byte contents hash alike, matching the Arrays.equals check
        // in equals.
        return Arrays.hashCode(this.pictureData) + fieldsHash;
    }

    @Override // java.lang.Object
    public final String toString() {
        // Prints only the MIME type and description and leaves out the picture bytes.
        StringBuilder b = LogMessageBuilder.builder("Picture: mimeType=");
        b.append(this.mimeType);
        b.append(", description=");
        b.append(this.description);
        return b.toString();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the read order in the Parcel constructor field by field, or
        // the fields shift.
        parcel.writeInt(this.pictureType);
        parcel.writeString(this.mimeType);
        parcel.writeString(this.description);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.colorDepth);
        parcel.writeInt(this.colorCount);
        parcel.writeByteArray(this.pictureData);
    }

    public PictureFrame(Parcel parcel) {
        this.pictureType = parcel.readInt();
        String readString = parcel.readString();
        int ignored = c0_2.a;
        this.mimeType = readString;
        this.description = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.colorDepth = parcel.readInt();
        this.colorCount = parcel.readInt();
        // Reads back the array written by writeByteArray, so a null array returns as null.
        this.pictureData = parcel.createByteArray();
    }
}
