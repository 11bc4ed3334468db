/*
 * Runnable that tells the remote asset pack service one chunk of a slice has been extracted. It
 * packs the session id, module name, slice id and chunk number into a Bundle and sends it with the
 * app's package name and caller id. The reply goes to a ChunkCallback that completes the given
 * task, and a RemoteException is logged and turned into a failure of that task.
 */
package app.viewutil;

import android.os.Bundle;
import android.os.RemoteException;

public final class NotifyChunkTask extends core.CompletionRunnable {
    public final AssetPackExtractor manager;
    public final int sessionId;
    public final String moduleName;
    public final String sliceId;
    public final int chunkNumber;
    public final tasks.TaskCompletionSource callback;

    public NotifyChunkTask(
            final AssetPackExtractor manager,
            final tasks.TaskCompletionSource taskCompletionSource,
            final int sessionId,
            final String moduleName,
            final String sliceId,
            final int chunkNumber,
            final tasks.TaskCompletionSource callback) {
        // The first completion source goes to the base runnable; the second, callback, is the one
        // this task and its ChunkCallback complete.
        super(taskCompletionSource);
        this.manager = manager;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Uses the session connection's service, as NotifySessionFailedTask does; keep-alive
            // calls go over a separate connection.
            final core.IAssetPackService service = (core.IAssetPackService) manager.sessionConnection.service;
            final String packageName = manager.packageName;
            final Bundle extras = new Bundle();
            extras.putInt("session_id", sessionId);
            extras.putString("module_name", moduleName);
            extras.putString("slice_id", sliceId);
            extras.putInt("chunk_number", chunkNumber);
            service.notifyChunkExtracted(packageName, extras, AssetPackExtractor.getCallerId(), new ChunkCallback(manager, callback));
        } catch (final RemoteException error) {
            AssetPackExtractor.logger.logWarning("getChunkFileDescriptor(%s, %s, %d, session=%d)", moduleName, sliceId, chunkNumber, sessionId);
            callback.setException(new RuntimeException(error));
        }
    }
}
