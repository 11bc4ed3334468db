/*
 * Captures a kind code and three arguments so that one of two static calls runs later, on
 * whichever thread executes this runnable.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;

import com.appsflyer.internal.AFb1vSDK;
import com.bralanor.pgwebview.controller.WindowWebviewController;

public final class MultiArgRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiArgRunnable(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Kind 0 reads the arguments as an AFb1vSDK, a Context and an Intent. Any other kind reads
        // them as a WindowWebviewController and two strings, so the constructor's argument order
        // must match the kind.
        switch (kind) {
            case 0 -> AFb1vSDK.a((AFb1vSDK) first, (Context) second, (Intent) third);
            default ->
                    WindowWebviewController.evaluateJS$lambda_18((WindowWebviewController) first, (String) second, (String) third);
        }
    }
}
