/*
 * Defers one of five unrelated calls on a single stored target until run executes. The kind code
 * given at construction picks the call, and the target is cast to the type that call expects.
 */
package app.tasks;

import com.appsflyer.internal.AFd1fSDK;
import com.bralanor.pgwebview.custom.PGWebView;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;

import session.SessionHolder;

public final class FieldTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public FieldTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 map to fixed calls. Every other value, negatives included, takes the
        // DefaultTimeBar branch, so a mismatched kind and target only surfaces as a
        // ClassCastException when run executes.
        switch (kind) {
            case 0 -> AFd1fSDK.d((AFd1fSDK) target);
            case 1 -> PGWebView.onAttachedToWindow$lambda_0((PGWebView) target);
            case 2 -> ((SessionHolder) target).runPending();
            case 3 -> ((DashMediaSource) target).z(false);
            default -> ((DefaultTimeBar) target).e(false);
        }
    }
}
