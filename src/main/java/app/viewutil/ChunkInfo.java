/*
 * Plain immutable record tying a chunk number to its session id and its ChunkDescriptor.
 */
package app.viewutil;

public final class ChunkInfo {

    public final int sessionId;

    public final int chunkNumber;

    public final ChunkDescriptor chunkDescriptor;

    public ChunkInfo(final int sessionId, final int chunkNumber, final ChunkDescriptor chunkDescriptor) {
        this.sessionId = sessionId;
        this.chunkNumber = chunkNumber;
        this.chunkDescriptor = chunkDescriptor;
    }
}
