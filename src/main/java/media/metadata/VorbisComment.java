/*
 * Key/value text pair that travels across Parcels through CREATOR and compares by value. Equality,
 * hashing and the string form all use just the key and the value. Both interface accessors, W and
 * f1, return null.
 */
package media.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import hashing.HashCombiner;

import text.LogMessageBuilder;

import tf.m0_2;

import th.c0_2;

public final class VorbisComment implements ng.a_2.b_2 {
    public static final Parcelable.Creator<VorbisComment> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new VorbisComment(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new VorbisComment[size];
        }
    };
    public final String key;
    public final String value;

    public VorbisComment(String key, String value) {
        this.key = key;
        this.value = value;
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
        if (this != obj) {
            if (obj != null && VorbisComment.class == obj.getClass()) {
                VorbisComment vorbisComment = (VorbisComment) obj;
                // Both key and value must be non-null on this instance, or equals throws
                // NullPointerException.
                if (!this.key.equals(vorbisComment.key) || !this.value.equals(vorbisComment.value)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines the key with seed 527 (17*31) and then adds the value's own hashCode. A null
        // value therefore throws here.
        int keyHash = HashCombiner.combine(this.key, 527, 31);
        return this.value.hashCode() + keyHash;
    }

    @Override // java.lang.Object
    public final String toString() {
        // Prints "VC: " followed by key=value.
        StringBuilder b = LogMessageBuilder.builder("VC: ");
        b.append(this.key);
        b.append("=");
        b.append(this.value);
        return b.toString();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The key is written before the value, matching the read order in the Parcel constructor.
        parcel.writeString(this.key);
        parcel.writeString(this.value);
    }

    public VorbisComment(Parcel parcel) {
        String readString = parcel.readString();
        int ignored = c0_2.a;
        this.key = readString;
        this.value = parcel.readString();
    }
}
