/*
 * Opens one extracted chunk as an input stream. It asks the extraction service for the chunk's
 * file descriptor, blocks until that task finishes, and wraps the descriptor in a stream. Every
 * failure, whether a null descriptor, a failed task or an interrupt, is raised as an
 * ExtractionException carrying the session id.
 */
package app.viewutil;

import android.os.ParcelFileDescriptor;

import java.util.concurrent.ExecutionException;

import tasks.Task2;
import tasks.Tasks;

public final class ChunkFileOpener {

    public final core.ServiceProvider serviceProvider;

    public ChunkFileOpener(final core.ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public ParcelFileDescriptor.AutoCloseInputStream openChunkStream(final String moduleName,
                                                                     final int sessionId,
                                                                     final int chunk,
                                                                     final String sliceId) {
        // The service is taken from the provider on each call rather than held in a field.
        final ExtractionService extractor = (ExtractionService) serviceProvider.get();
        final Task2 task = extractor.getChunkFileDescriptor(moduleName, sessionId, chunk, sliceId);
        try {
            // Blocks until the task completes; a failed task arrives as ExecutionException and an
            // interrupt as InterruptedException, both handled below.
            final ParcelFileDescriptor fileDescriptor = (ParcelFileDescriptor) Tasks.await(task);
            // A task that succeeds with null, or with a descriptor whose underlying FileDescriptor
            // is null, is reported as corrupted instead of being returned.
            if (fileDescriptor == null || fileDescriptor.getFileDescriptor() == null) {
                throw new ExtractionException(
                        String.format(
                                "Corrupted ParcelFileDescriptor, session %s packName %s sliceId %s, chunkNumber %s",
                                sessionId, moduleName, sliceId, chunk
                        ),
                        sessionId
                );
            }
            // Closing the returned stream also closes the descriptor, so the caller must close the
            // stream.
            return new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
        } catch (ExecutionException error) {
            // The task's error is kept as the cause.
            throw new ExtractionException(
                    String.format(
                            "Error opening chunk file, session %s packName %s sliceId %s, chunkNumber %s",
                            sessionId, moduleName, sliceId, chunk
                    ),
                    error,
                    sessionId
            );
        } catch (InterruptedException error) {
            throw new ExtractionException("Extractor was interrupted while waiting for chunk file.", error, sessionId);
        }
    }
}
