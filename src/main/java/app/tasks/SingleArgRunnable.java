/*
 * Runs one of three no-argument actions on a stored target, picked by the kind code.
 */
package app.tasks;

import com.appsflyer.internal.AFd1fSDK;
import com.cashfree.pg.ui.hidden.seamless.CFDropSeamlessActivity;
import com.google.android.exoplayer2.source.dash.DashMediaSource;

public final class SingleArgRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SingleArgRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 pass the target to static helpers. Any other kind, not only 2, calls A on
        // it, so the target must then be a DashMediaSource.
        switch (kind) {
            case 0 -> AFd1fSDK.a((AFd1fSDK) target);
            case 1 -> CFDropSeamlessActivity.y((CFDropSeamlessActivity) target);
            default -> ((DashMediaSource) target).A();
        }
    }
}
