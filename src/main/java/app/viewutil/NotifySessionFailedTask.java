/*
 * Runnable that reports a failed session to the remote asset pack service. It puts the session id
 * into a Bundle and sends it, with the app's package name and caller id, over the session
 * connection; a SessionFailedCallback around the given task receives the reply.
 */
package app.viewutil;

import android.os.Bundle;
import android.os.RemoteException;

public final class NotifySessionFailedTask extends core.CompletionRunnable {
    public final AssetPackExtractor manager;
    public final int sessionId;
    public final tasks.TaskCompletionSource callback;

    public NotifySessionFailedTask(
            final AssetPackExtractor manager,
            final tasks.TaskCompletionSource taskCompletionSource,
            final int sessionId,
            final tasks.TaskCompletionSource callback) {
        super(taskCompletionSource);
        this.manager = manager;
        this.sessionId = sessionId;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            final core.IAssetPackService remote = (core.IAssetPackService) manager.sessionConnection.service;
            final String packageName = manager.packageName;
            final Bundle bundle = new Bundle();
            // The session_id key matches the one NotifyChunkTask uses for the same value.
            bundle.putInt("session_id", sessionId);
            remote.notifySessionFailed(packageName, bundle, AssetPackExtractor.getCallerId(), new SessionFailedCallback(manager, callback));
        } catch (final RemoteException error) {
            AssetPackExtractor.logger.logError("notifySessionFailed", error);
        }
    }
}
