/*
 * Bridges seven callback interfaces to a single wrapped object, which may be a
 * UPISeamlessBottomSheetDialog, a type nested in RNCWebViewManager, a ConfigManager, a DRM manager
 * or a ProxyOutputStream, depending on the caller. The permission handler is the largest path.
 * From one permission result it answers a pending geolocation prompt and a pending media request,
 * then reports whether any permission work remains. Every method casts target on its own, so each
 * instance is usable only for the interfaces that match its wrapped object.
 */
package callback.bridge;

import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.network.INetworkChecks;
import com.cashfree.pg.ui.hidden.seamless.adapter.UPISeamlessAdapter;
import com.cashfree.pg.ui.hidden.seamless.dialog.UPISeamlessBottomSheetDialog;
import com.google.android.gms.tasks.Task;
import com.reactnativecommunity.webview.RNCWebViewManager;

import config.ConfigSnapshot;

import function.IOConsumers;

import io.ConfigActivation;
import io.ConfigManager;

import java.io.IOException;
import java.util.ArrayList;

import media.ExtractionException;
import media.MediaItem;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.output.ProxyOutputStream;

import permissions.PermissionListener;

import player.FlagSet;
import player.ListenerSet;

import provider.DrmManagerProvider;

import tasks.ResultContinuation;
import tasks.TaskCombiner;

public final class UpiSeamlessCallbacks implements INetworkChecks, UPISeamlessAdapter.UPIAppSelectListener, ListenerSet.IterationFinishedCallback, PermissionListener,
        ResultContinuation, DrmManagerProvider, IOConsumer {

    public final Object target;

    public UpiSeamlessCallbacks(Object uPISeamlessBottomSheetDialog) {
        this.target = uPISeamlessBottomSheetDialog;
    }

    // UPISeamlessAdapter.UPIAppSelectListener — app selected in seamless dialog
    @Override
    public final void onSelect(String appName, String logoUrl, String packageName) {
        UPISeamlessBottomSheetDialog.e((UPISeamlessBottomSheetDialog) target, appName, logoUrl, packageName);
    }

    // INetworkChecks
    @Override
    public final boolean isNetworkConnected() {
        return ((INetworkDetails) target).isNetworkConnected();
    }

    // PermissionListener — answers the pending geolocation and media requests of the web view
    @Override
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RNCWebViewManager.e_2 client = (RNCWebViewManager.e_2) target;
        boolean done = false;
        client.i = false;
        boolean mediaRequested = false;
        for (int index = 0; index < permissions.length; index++) {
            String permission = permissions[index];
            // A result of 0 is PackageManager.PERMISSION_GRANTED. grantResults must be at least as
            // long as permissions, or the index throws ArrayIndexOutOfBoundsException.
            boolean granted = grantResults[index] == 0;
            if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                GeolocationPermissions.Callback callback = client.g;
                if (callback != null) {
                    String origin = client.h;
                    // The stored callback is answered only when both the callback and the origin
                    // are set, with retain false so the choice is not remembered. Both are then
                    // cleared, so a later result cannot answer the same prompt twice.
                    if (origin != null) {
                        if (granted) {
                            callback.invoke(origin, true, false);
                        } else {
                            callback.invoke(origin, false, false);
                        }
                        client.g = null;
                        client.h = null;
                    }
                }
            }
            if (permission.equals("android.permission.RECORD_AUDIO")) {
                if (granted) {
                    ArrayList resources = client.f;
                    if (resources != null) {
                        resources.add("android.webkit.resource.AUDIO_CAPTURE");
                    }
                }
                // The flag is set even when the permission is denied, so a media request is
                // answered with whatever resources were granted, possibly none.
                mediaRequested = true;
            }
            if (permission.equals("android.permission.CAMERA")) {
                if (granted) {
                    ArrayList resources = client.f;
                    if (resources != null) {
                        resources.add("android.webkit.resource.VIDEO_CAPTURE");
                    }
                }
                mediaRequested = true;
            }
            if (permission.equals("android.webkit.resource.PROTECTED_MEDIA_ID")) {
                if (granted) {
                    ArrayList resources = client.f;
                    if (resources != null) {
                        resources.add("android.webkit.resource.PROTECTED_MEDIA_ID");
                    }
                }
                mediaRequested = true;
            }
        }
        if (mediaRequested) {
            PermissionRequest request = client.e;
            if (request != null) {
                ArrayList resources = client.f;
                // Only granted resources reach grant. For example, if RECORD_AUDIO is granted and
                // CAMERA is denied, only AUDIO_CAPTURE is granted. The request and the resource
                // list are cleared afterwards.
                if (resources != null) {
                    request.grant((String[]) resources.toArray(new String[0]));
                    client.e = null;
                    client.f = null;
                }
            }
        }
        // Returns true only when the pending collection on the target is empty. Otherwise that
        // collection is handed back to the target's method and false is returned.
        if (!client.j.isEmpty()) {
            client.a(client.j);
        } else {
            done = true;
        }
        return done;
    }

    // ResultContinuation — loads both config stores and continues once both are done
    @Override
    public final Task then(Object voidTask) {
        ConfigManager manager = (ConfigManager) target;
        // Both loads start before they are combined. The same two tasks are also handed to
        // ConfigActivation, together with the manager's executor, so it can read each snapshot on
        // its own.
        Task<ConfigSnapshot> fetchedTask = manager.fetchedStore.load();
        Task<ConfigSnapshot> activeTask = manager.activeStore.load();
        return TaskCombiner.combine(fetchedTask, activeTask).j(manager.executor, new ConfigActivation(manager, fetchedTask, activeTask));
    }

    // ListenerSet.IterationFinishedCallback — forwards the collected events to the listener
    @Override
    public final void invoke(Object listener, FlagSet flags) {
        ((ExtractionException.Listener) listener).onEvents((ExtractionException.Events) flags);
    }

    // DrmManagerProvider — always returns the same DRM manager
    @Override
    public final com.google.android.exoplayer2.drm.d_2 get(MediaItem mediaItem) {
        // The media item is ignored, and target must already be the DRM manager type.
        return (com.google.android.exoplayer2.drm.d_2) target;
    }

    // IOConsumer — ProxyOutputStream error handler
    @Override
    public final void accept(Object o) {
        ProxyOutputStream.a((ProxyOutputStream) target, (IOException) o);
    }

    // IOConsumer default — andThen
    @Override
    public final IOConsumer andThen(IOConsumer iOConsumer) {
        return IOConsumers.andThen(this, iOConsumer);
    }
}
