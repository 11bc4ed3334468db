/*
 * Routes network checks, a boolean UI action and a background task to one wrapped object, with
 * each method casting target to the type it needs.
 */
package callback.bridge;

import com.cashfree.pg.base.IAction;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.network.INetworkChecks;
import com.cashfree.pg.ui.hidden.seamless.adapter.UPISeamlessAdapter;

import contexts.EventContext;

import java.util.List;

import scheduling.PendingWorkScheduler;

import task.TaskRunner;

public final class SeamlessActionAdapter implements INetworkChecks, IAction, TaskRunner.Task2 {

    public final Object target;

    public SeamlessActionAdapter(Object payTmHelper) {
        this.target = payTmHelper;
    }

    // INetworkChecks
    @Override
    public final boolean isNetworkConnected() {
        return ((INetworkDetails) target).isNetworkConnected();
    }

    // IAction — onAction
    @Override
    public final void onAction(Object bool) {
        // The argument is cast to Boolean, so a value of any other type fails here.
        UPISeamlessAdapter.a((UPISeamlessAdapter) target, (Boolean) bool);
    }

    // TaskRunner.Task2 — schedules every stored context for its first attempt
    @Override
    public final Object execute() {
        PendingWorkScheduler work = (PendingWorkScheduler) target;
        // The list is cast without a check. An empty store schedules nothing, and the task always
        // returns null.
        for (EventContext context : (List<EventContext>) work.store.loadContexts()) {
            work.workScheduler.schedule(context, 1);
        }
        return null;
    }
}
