/*
 * Serves three callback interfaces with one stored owner, whose type depends on which interface is
 * called: a Context for the network check, an AtomicReference for accept, and a KeepAliveCallback
 * for apply. Using the wrong owner type fails with ClassCastException.
 */
package app.callbacks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cashfree.pg.core.api.ui.dialog.PVBottomSheetDialog;
import com.cashfree.pg.network.INetworkChecks;

import app.screens.KeepAliveCallback;

import io.sentry.e_2;

import java.util.concurrent.atomic.AtomicReference;

import metrics.Stats;

import monitoring.Hook;

public final class MetricsUploader implements INetworkChecks, KeepAliveCallback.DatabaseFunction, Hook {
    public final Object owner;

    public MetricsUploader(Object owner) {
        this.owner = owner;
    }

    @Override
    public boolean isNetworkConnected() {
        return PVBottomSheetDialog.c((Context) this.owner);
    }

    @Override
    public void accept(e_2 scope) {
        ((AtomicReference) this.owner).set(scope.clone());
    }

    @Override
    public Object apply(Object object) {
        KeepAliveCallback callback = (KeepAliveCallback) this.owner;
        SQLiteDatabase database = (SQLiteDatabase) object;
        Stats stats = KeepAliveCallback.stats;
        callback.getClass();
        // Empties log_event_dropped first, then stamps the time from the callback's clock. The two
        // statements run separately on the given database, and apply always returns null.
        database.compileStatement("DELETE FROM log_event_dropped").execute();
        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + callback.clock.getTime()).execute();
        return null;
    }
}
