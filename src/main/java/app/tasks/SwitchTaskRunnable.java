/*
 * Dispatches one of five deferred actions on two stored arguments, chosen by kind. Most branches
 * forward to a single call. Kind 2 counts down a shared CountDownLatchState and runs a completion
 * when the count reaches zero, storing errors in the state rather than throwing them. The last
 * branch copies a supplier's value onto a holder and sets its flag i to false.
 */
package app.tasks;

import android.content.Context;

import com.appsflyer.internal.AFi1qSDK;
import com.bralanor.pgwebview.communication.external.eventbus.events.GoForwardWebviewPGEvent;
import com.bralanor.pgwebview.controller.WindowWebviewController;

import in.juspay.hypersdk.core.SdkTracker;

import io.sentry.android.core.a_2;

import supplier.SupplierResult;

import sync.CountDownLatchState;

import org.json.JSONObject;

public final class SwitchTaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public SwitchTaskRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Values 0 to 3 pick explicit branches, and everything else, including negatives, runs the
        // default branch.
        switch (kind) {
            case 0 -> AFi1qSDK.a((AFi1qSDK) first, (Context) second);
            case 1 ->
                    WindowWebviewController.goForward$lambda_8((WindowWebviewController) first, (GoForwardWebviewPGEvent) second);
            case 2 -> {
                CountDownLatchState latch = (CountDownLatchState) first;
                Runnable completion = (Runnable) second;
                // Count down; run the completion once the count reaches zero, record an error if it drops below.
                synchronized (latch.lock) {
                    // A closed latch is left untouched, so a late run neither decrements the count
                    // nor runs the completion.
                    if (latch.closed) {
                        return;
                    } else {
                        // The decrement happens under the lock, so concurrent runnables sharing
                        // one latch each remove exactly one count. For example, a count of 2
                        // reaches 0 on the second run, and only that run continues to the
                        // completion.
                        latch.pendingCount--;

                        if (latch.pendingCount <= 0) {
                            // A count below zero means more runs than counts. The error is stored,
                            // not thrown, so the executing thread sees no exception. Taking
                            // latch.lock again inside the outer block works because Java monitors
                            // are reentrant.
                            if (latch.pendingCount < 0) {
                                IllegalStateException ex = new IllegalStateException();
                                synchronized (latch.lock) {
                                    latch.failure = ex;
                                }
                            } else {
                                // markDone runs before the completion, so whatever it records is
                                // in place even if the completion throws.
                                latch.markDone();

                                // The completion runs while latch.lock is held, so it must not
                                // wait on another thread that needs this same lock, or both will
                                // block.
                                try {
                                    completion.run();
                                } catch (IllegalStateException e) {
                                    synchronized (latch.lock) {
                                        latch.failure = e;
                                    }
                                } catch (Exception e) {
                                    synchronized (latch.lock) {
                                        latch.failure = new IllegalStateException(e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            case 3 -> SdkTracker.h((SdkTracker) first, (JSONObject) second);
            default -> {
                a_2 handler = (a_2) first;
                SupplierResult updatedValue = (SupplierResult) second;
                // Field h receives the value from get() before flag i is set to false.
                handler.h = updatedValue.get();
                handler.i.set(false);
            }
        }
    }
}
