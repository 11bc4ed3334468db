/*
 * Immutable value describing how far extraction of a slice file has progressed: a status code, the
 * file path, an offset into the file, the bytes still to write and the previous chunk number. It
 * implements the SliceCheckpointBase getters, and equality, hashing and the text form all use the
 * five fields in the same order.
 */
package app.viewutil;

public final class SliceCheckpoint extends SliceCheckpointBase {
    public final int fileExtractionStatus;
    public final String filePath;
    public final long fileOffset;
    public final long remainingBytes;
    public final int previousChunk;

    /**
     * The constructor takes previousChunk second and filePath last, unlike the field order, so
     * positional arguments must follow this signature.
     */
    public SliceCheckpoint(final int fileExtractionStatus,
                           final int previousChunk,
                           final long fileOffset,
                           final long remainingBytes,
                           final String filePath) {
        this.fileExtractionStatus = fileExtractionStatus;
        this.filePath = filePath;
        this.fileOffset = fileOffset;
        this.remainingBytes = remainingBytes;
        this.previousChunk = previousChunk;
    }

    @Override
    public int getFileExtractionStatus() {
        return fileExtractionStatus;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public long getFileOffset() {
        return fileOffset;
    }

    @Override
    public long getRemainingBytes() {
        return remainingBytes;
    }

    @Override
    public int getPreviousChunk() {
        return previousChunk;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal to any SliceCheckpointBase with the same five getter values; filePath is compared
        // null-safely, so two null paths count as equal.
        return obj == this ||
                obj instanceof SliceCheckpointBase &&
                        this.fileExtractionStatus == ((SliceCheckpointBase) obj).getFileExtractionStatus() &&
                        (filePath == null ? ((SliceCheckpointBase) obj).getFilePath() == null : filePath.equals(((SliceCheckpointBase) obj).getFilePath())) &&
                        this.fileOffset == ((SliceCheckpointBase) obj).getFileOffset() &&
                        this.remainingBytes == ((SliceCheckpointBase) obj).getRemainingBytes() &&
                        this.previousChunk == ((SliceCheckpointBase) obj).getPreviousChunk();
    }

    @Override
    public int hashCode() {
        final int fileExtractionStatus = this.fileExtractionStatus;
        final String filePath = this.filePath;
        final int hashCode = filePath == null ? 0 : filePath.hashCode();
        final long fileOffset = this.fileOffset;
        final long remainingBytes = this.remainingBytes;
        // Starts from status XOR 1000003, then for each further field multiplies by 1000003 and
        // XORs the field in, with int multiplication wrapping on overflow. A null path adds 0, and
        // each long folds its high half into its low half: an offset of 4294967297 folds to
        // 4294967296, whose int cast is 0.
        return ((((fileExtractionStatus ^ 1000003) * 1000003 ^ hashCode) * 1000003 ^ (int) (fileOffset ^ fileOffset >>> 32)) * 1000003 ^ (int) (remainingBytes ^ remainingBytes >>> 32)) * 1000003 ^ this.previousChunk;
    }

    @Override
    public String toString() {
        final int status = this.fileExtractionStatus;
        final String path = this.filePath;
        final long offset = this.fileOffset;
        final long remaining = this.remainingBytes;
        final int chunk = this.previousChunk;
        // The capacity adds a fixed allowance to the path's text length; String.valueOf turns a
        // null path into the text null, counted as four characters.
        return new StringBuilder(157 + String.valueOf(path).length())
                .append("SliceCheckpoint{")
                .append("fileExtractionStatus=")
                .append(status)
                .append(", filePath=")
                .append(path)
                .append(", fileOffset=")
                .append(offset)
                .append(", remainingBytes=")
                .append(remaining)
                .append(", previousChunk=")
                .append(chunk)
                .append("}")
                .toString();
    }
}
