/*
 * Runs one of two deferred static calls on a stored pair, chosen by the kind passed last to the
 * constructor.
 */
package app.tasks;

import com.appsflyer.internal.AFi1kSDK;

import in.juspay.hypersdk.core.Renderer;

public final class PairArgRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public PairArgRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Kind 0 expects the second argument to be a Runnable and any other kind expects a String
        // array. A mismatch throws ClassCastException only at run time.
        switch (kind) {
            case 0 -> AFi1kSDK.e((AFi1kSDK) first, (Runnable) second);
            default -> Renderer.a((Renderer) first, (String[]) second);
        }
    }
}
