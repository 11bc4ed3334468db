/*
 * Immutable value pairing a total byte count with a map of per-pack states, read through the
 * getters of AssetPackStatesBase. Equality, hashing and the text form are all derived from these
 * two fields.
 */
package app.viewutil;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.HashMap;
import java.util.Map;

public final class AssetPackStates extends AssetPackStatesBase {
    public final long totalBytes;
    public final Map packStates;

    public AssetPackStates(final long totalBytes, final HashMap packStates) {
        this.totalBytes = totalBytes;
        this.packStates = packStates;
    }

    @Override
    public long getTotalBytes() {
        return this.totalBytes;
    }

    @Override
    public Map<String, AssetPackState> getPackStates() {
        return this.packStates;
    }

    @Override
    public boolean equals(final Object obj) {
        // Matches any AssetPackStatesBase through its getters, so an object of another subclass
        // with the same total and an equal map counts as equal.
        return obj == this ||
                obj instanceof AssetPackStatesBase &&
                        this.totalBytes == ((AssetPackStatesBase) obj).getTotalBytes() &&
                        this.packStates.equals(((AssetPackStatesBase) obj).getPackStates());
    }

    @Override
    public int hashCode() {
        final long l = this.totalBytes;
        // Folds the 64-bit total into 32 bits by XOR of its high and low halves, XORs that with
        // 1000003, multiplies by 1000003, then XORs in the map's hash.
        return this.packStates.hashCode() ^ (((int) (l ^ l >>> 32)) ^ 1000003) * 1000003;
    }

    @Override
    public String toString() {
        final long totalBytes = this.totalBytes;
        final String value = packStates.toString();
        // The capacity is a fixed allowance plus the map text length and only sizes the builder.
        return new StringBuilder(61 + value.length())
                .append("AssetPackStates{")
                .append("totalBytes=")
                .append(totalBytes)
                .append(", packStates=")
                .append(value)
                .append("}")
                .toString();
    }
}
