/*
 * Adapts one wrapped object to several callback interfaces by passing each callback on to that
 * object or to a static helper that takes it. Each method casts target to its own expected type.
 * An instance therefore works only for the interfaces that match what was passed to the
 * constructor, and any other call fails with ClassCastException. Apart from the wrapped reference,
 * no state is kept.
 */
package callback.bridge;

import android.database.Cursor;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.ui.PaymentInitiationData;
import com.cashfree.pg.network.INetworkChecks;
import com.cashfree.pg.ui.hidden.checkout.CashfreeNativeCheckoutActivity;
import com.cashfree.pg.ui.hidden.checkout.dialog.QuickCheckoutBottomSheetDialog;
import com.cashfree.pg.ui.hidden.checkout.subview.Action;
import com.bralanor.pgnotification.controller.FcmController;
import com.google.android.gms.tasks.Task;

import metrics.EventDropped;

import store.EventStore;
import store.EventStoreReader;

import task.TaskRunner;

import java.util.concurrent.CountDownLatch;

import tasks.Subscriber;
import tasks.TaskContinuation;

public final class CashfreeCallbackBridge implements INetworkChecks, Action, TaskRunner.Task2, QuickCheckoutBottomSheetDialog.QuickCheckoutAdapter.QuickCheckoutItemListener, Subscriber, TaskContinuation, EventStore.Function {

    /**
     * Set once in the constructor. Its runtime type decides which of the interface methods can be
     * called.
     */
    public final Object target;

    public CashfreeCallbackBridge(Object delegate) {
        this.target = delegate;
    }

    // INetworkChecks
    @Override
    public boolean isNetworkConnected() {
        return ((INetworkDetails) target).isNetworkConnected();
    }

    // Action
    @Override
    public void onAction() {
        CashfreeNativeCheckoutActivity.y((CashfreeNativeCheckoutActivity) target);
    }

    // QuickCheckoutAdapter.QuickCheckoutItemListener — Cashfree quick checkout
    @Override
    public void onSelect(PaymentInitiationData paymentInitiationData) {
        QuickCheckoutBottomSheetDialog.b((QuickCheckoutBottomSheetDialog) target, paymentInitiationData);
    }

    // TaskRunner.Task2 — task execute
    @Override
    public Object execute() {
        return ((EventStoreReader) target).read();
    }

    // EventStore.Function — records each (count, log source) row as events dropped for being too old
    @Override
    public Object apply(Object cursor) {
        EventStore store = (EventStore) target;
        Cursor rows = (Cursor) cursor;
        // Each row holds a count in column 0 and a log source in column 1, and an empty cursor
        // records nothing. For example, rows (3, "a") and (5, "b") lead to two recordEventsDropped
        // calls, both with MESSAGE_TOO_OLD.
        while (rows.moveToNext()) {
            int count = rows.getInt(0);
            String logSource = rows.getString(1);
            store.recordEventsDropped(count, EventDropped.Reason.MESSAGE_TOO_OLD, logSource);
        }
        return null;
    }

    // TaskContinuation — counts down the latch
    @Override
    public Object then(Task task) {
        ((CountDownLatch) target).countDown();
        // The latch is counted down whatever the task's outcome, so a waiting thread is released
        // on failure as well as on success. The result is always null.
        return null;
    }

    // Subscriber — cancellation callback
    @Override
    public void onCanceled() {
        FcmController.logCancelled((FcmController) target);
    }
}
