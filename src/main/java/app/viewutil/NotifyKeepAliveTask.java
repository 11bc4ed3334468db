/*
 * Runnable that sends a keep-alive call to the remote asset pack service over the manager's
 * keep-alive connection, with the app's package name and caller id. The reply goes to a
 * KeepAliveCallback built around the given task.
 */
package app.viewutil;

import android.os.RemoteException;

public final class NotifyKeepAliveTask extends core.CompletionRunnable {
    public final AssetPackExtractor manager;
    public final tasks.TaskCompletionSource callback;

    public NotifyKeepAliveTask(
            final AssetPackExtractor manager,
            final tasks.TaskCompletionSource taskCompletionSource,
            final tasks.TaskCompletionSource callback) {
        super(taskCompletionSource);
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            final core.IAssetPackService remote = (core.IAssetPackService) manager.keepAliveConnection.service;
            final String packageName = manager.packageName;
            remote.keepAlive(packageName, AssetPackExtractor.getCallerId(), new KeepAliveCallback(manager, callback));
        } catch (RemoteException error) {
            AssetPackExtractor.logger.logError("keepAlive", error);
        }
    }
}
