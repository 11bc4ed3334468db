/*
 * Immutable description of one local entry read from a zip stream: name, size, compression method,
 * flags for a partial header and for the archive end, and the raw header bytes. It implements the
 * ZipEntryBase getters, and equality, hashing and the text form cover all six fields.
 * ZipStreamReader returns these, including a placeholder with null name, size -1 and method -1
 * once the stream has ended.
 */
package app.viewutil;

import java.util.Arrays;

public final class ZipEntry2 extends ZipEntryBase {

    public final String name;

    public final long size;

    public final int compressionMethod;

    public final boolean isPartial;

    public final boolean isEndOfArchive;

    /**
     * The array is stored and returned as given, so the caller and this entry share the same
     * array.
     */
    public final byte[] headerBytes;

    public ZipEntry2(
            final String name,
            final long size,
            final int compressionMethod,
            final boolean isPartial,
            final boolean isEndOfArchive,
            final byte[] headerBytes
    ) {
        this.name = name;
        this.size = size;
        this.compressionMethod = compressionMethod;
        this.isPartial = isPartial;
        this.isEndOfArchive = isEndOfArchive;
        this.headerBytes = headerBytes;
    }

    @Override
    public int getCompressionMethod() {
        return this.compressionMethod;
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isEndOfArchive() {
        return this.isEndOfArchive;
    }

    @Override
    public boolean isPartial() {
        return this.isPartial;
    }

    @Override
    public byte[] getHeaderBytes() {
        return this.headerBytes;
    }

    @Override
    public boolean equals(final Object obj) {
        // Matches any ZipEntryBase. The name is compared null-safely and the header bytes by
        // content with Arrays.equals, reading the field directly when the other object is also a
        // ZipEntry2 and using its getter otherwise.
        return obj == this ||
                obj instanceof ZipEntryBase &&
                        (name == null ?
                                ((ZipEntryBase) obj).getName() == null :
                                name.equals(((ZipEntryBase) obj).getName())) &&
                        this.size == ((ZipEntryBase) obj).getSize() &&
                        this.compressionMethod == ((ZipEntryBase) obj).getCompressionMethod() &&
                        this.isPartial == ((ZipEntryBase) obj).isPartial() &&
                        this.isEndOfArchive == ((ZipEntryBase) obj).isEndOfArchive() &&
                        Arrays.equals(
                                headerBytes,
                                obj instanceof ZipEntry2 ?
                                        ((ZipEntry2) obj).headerBytes : ((ZipEntryBase) obj).getHeaderBytes()
                        );
    }

    @Override
    public int hashCode() {
        // Uses the same 1000003 multiply-and-XOR chain as the other value classes here. Booleans
        // add 1231 for true and 1237 for false, as Boolean.hashCode does, a null name adds 0, and
        // the header array hashes by content.
        return ((((((name == null ? 0 : name.hashCode()) ^ 1000003) * 1000003
                ^ (int) (size ^ size >>> 32)) * 1000003
                ^ this.compressionMethod) * 1000003
                ^ (true != this.isPartial ? 1237 : 1231)) * 1000003
                ^ (true != this.isEndOfArchive ? 1237 : 1231)) * 1000003
                ^ Arrays.hashCode(headerBytes);
    }

    @Override
    public String toString() {
        final String name = this.name;
        final long size = this.size;
        final int cm = this.compressionMethod;
        final boolean isPartial = this.isPartial;
        final boolean isEOA = this.isEndOfArchive;
        // Arrays.toString renders a null array as the text null, so the capacity sum below never
        // meets a null.
        final String valueOf = Arrays.toString(headerBytes);
        return new StringBuilder(126 + String.valueOf(name).length() + String.valueOf(valueOf).length())
                .append("ZipEntry{")
                .append("name=")
                .append(name)
                .append(", size=")
                .append(size)
                .append(", compressionMethod=")
                .append(cm)
                .append(", isPartial=")
                .append(isPartial)
                .append(", isEndOfArchive=")
                .append(isEOA)
                .append(", headerBytes=")
                .append(valueOf)
                .append("}")
                .toString();
    }
}
