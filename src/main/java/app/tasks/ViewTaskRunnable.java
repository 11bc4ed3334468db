/*
 * Runs one of four single-target actions chosen by kind, among them resetting a Godel web view,
 * reporting the "initialDisplay" draw event and hiding an overlay.
 */
package app.tasks;

import android.view.View;

import com.appsflyer.internal.AFd1fSDK;

import in.juspay.hypersdk.safe.Godel;

import io.sentry.react.RNSentryOnDrawReporterManager;

import overlay.OverlayHost;

public final class ViewTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ViewTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> AFd1fSDK.d((AFd1fSDK) target);
            case 1 -> ((Godel) target).resetWebView();
            case 2 -> ((RNSentryOnDrawReporterManager.RNSentryOnDrawReporterView) target).a("initialDisplay");
            // GONE hides the overlay and removes it from layout. Because Android views may only be
            // changed on the main thread, this kind must run there.
            default -> ((OverlayHost) target).overlayView.setVisibility(View.GONE);
        }
    }
}
