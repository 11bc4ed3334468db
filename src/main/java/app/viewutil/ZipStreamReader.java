/*
 * Reads a zip archive in order as a sequence of entries. nextEntry parses the next local header
 * through ZipHeaderReader, and the read methods then return only that entry's data, bounded by
 * remaining. Callers alternate nextEntry with reads; calling nextEntry before the data is used up
 * skips what is left. Once input runs out or the archive end is seen, the flags stay set and each
 * later nextEntry returns a placeholder entry.
 */
package app.viewutil;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class ZipStreamReader extends FilterInputStream {

    public final ZipHeaderReader headerReader;

    /**
     * Scratch space for header bytes and for skipping data; it starts at 4096 bytes and only
     * grows.
     */
    public byte[] buffer;

    /**
     * Bytes of the current entry's data not yet read; read returns -1 once this reaches 0.
     */
    public long remaining;

    public boolean reachedEnd;

    public boolean reachedArchiveEnd;

    public ZipStreamReader(final InputStream in) {
        super(in);
        headerReader = new ZipHeaderReader();
        buffer = new byte[4096];
        reachedEnd = false;
        reachedArchiveEnd = false;
    }

    public ZipEntry2 nextEntry() throws IOException {
        if (remaining > 0) {
            // Skip the unread data of the current entry.
            do {
            } while (read(buffer, 0, buffer.length) != -1);
        }
        // Once the end was reached, keep returning an empty entry.
        if (reachedEnd || reachedArchiveEnd) {
            return new ZipEntry2(null, -1, -1, false, false, null);
        }

        // Read the first 30 bytes of the header.
        if (!fillBuffer(30)) {
            // With a short header the reader still builds an entry from whatever bytes were fed,
            // and later calls return the placeholder.
            reachedEnd = true;
            return headerReader.readEntry();
        }

        final ZipEntry2 entry = headerReader.readEntry();
        if (entry.isEndOfArchive) {
            reachedArchiveEnd = true;
            return entry;
        }
        if (entry.size == 4294967295L) {
            throw new ExtractionException("Files bigger than 4GiB are not supported.");
        }

        // The header reader reports the full header length after the fixed part; subtracting the
        // 30 bytes already read gives how much more to fetch.
        final int readSize = headerReader.pendingLength - 30;
        if (((long) readSize) > buffer.length) {
            int newLength = buffer.length;
            // Doubles the buffer until it fits: a 4096-byte buffer with 9000 bytes to read grows
            // to 8192, then 16384.
            do {
                newLength = newLength + newLength;
            } while (newLength < readSize);
            buffer = Arrays.copyOf(buffer, newLength);
        }

        // Read the missing bytes for the header.
        if (!fillBuffer(readSize)) {
            reachedEnd = true;
            return headerReader.readEntry();
        }
        final ZipEntry2 entry2 = headerReader.readEntry();
        // Entry data starts right after the header, so reads now run until size bytes are
        // consumed.
        remaining = entry2.size;

        return entry2;
    }

    public boolean fillBuffer(final int i) throws IOException {
        // Makes up to two reads to collect exactly i bytes, with -1 counted as 0. On a shortfall
        // it feeds only the first read's bytes to the header reader and returns false.
        final int readBytes = Math.max(0, super.read(buffer, 0, i));
        if (readBytes != i) {
            final int readMoreBytes = i - readBytes;
            final int moreReadBytes = Math.max(0, super.read(buffer, readBytes, readMoreBytes));
            if (moreReadBytes != readMoreBytes) {
                headerReader.feed(buffer, 0, readBytes);
                return false;
            }
        }
        headerReader.feed(buffer, 0, i);
        return true;
    }

    @Override
    public int read(final byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        if (remaining <= 0 || reachedEnd) {
            return -1;
        }

        // The request is capped at remaining so a read never runs into the next header.
        final int bytesRead = super.read(buffer, offset, (int) Math.min(remaining, length));
        final int correctBytesRead = Math.max(0, bytesRead);
        remaining = remaining - correctBytesRead;
        // A read that yields nothing, including end of input, marks the stream ended, so later
        // reads and nextEntry calls stop.
        if (correctBytesRead == 0) {
            reachedEnd = true;
            return 0;
        }
        return correctBytesRead;
    }
}
