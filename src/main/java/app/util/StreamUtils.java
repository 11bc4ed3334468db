package app.util;

import java.io.IOException;

import base.Checks;

import streams.ByteInputStream;

public final class StreamUtils {
    /**
     * Skips up to size bytes and stops without error at end of stream. A negative size fails the
     * argument check.
     */
    public static void skipFully(ByteInputStream stream, long size) throws IOException {
        long remaining = size;
        Checks.checkArgument(remaining >= 0);
        while (remaining > 0) {
            long skipped = stream.skip(remaining);
            if (skipped <= 0) {
                // skip() made no progress: read one byte to detect the end of the stream
                if (stream.read() != -1) {
                    skipped = 1;
                } else {
                    return;
                }
            }
            remaining -= skipped;
        }
    }
}
