/*
 * Reply callback for a chunk request: after the shared ExtractionCallback handling, it completes
 * the task with the file descriptor found in the result bundle.
 */
package app.viewutil;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import tasks.TaskCompletionSource;

public final class ChunkCallback extends ExtractionCallback {
    public ChunkCallback(
            final AssetPackExtractor manager,
            final TaskCompletionSource callback) {
        super(manager, callback);
    }

    @Override
    public void onResult(final Bundle result, final Bundle metadata) throws RemoteException {
        super.onResult(result, metadata);
        final ParcelFileDescriptor fileDescriptor = result.getParcelable("chunk_file_descriptor");
        // getParcelable yields null when the key is absent, so the task then completes with null.
        callback.setResult(fileDescriptor);
    }
}
