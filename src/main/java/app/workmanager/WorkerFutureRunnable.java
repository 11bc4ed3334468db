/*
 * Settles a worker's result future while holding the worker's lock k. Depending on flag l, it
 * either passes a fixed result to i on m or passes innerFuture to k on m.
 */
package app.workmanager;

import androidx.work.ListenableWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import futures.CompleterFuture;

public final class WorkerFutureRunnable implements Runnable {
    public final ConstraintTrackingWorker owner;
    /**
     * The future passed to m only when flag l is false; otherwise it is ignored.
     */
    public final CompleterFuture innerFuture;

    public WorkerFutureRunnable(ConstraintTrackingWorker owner,
                                CompleterFuture innerFuture) {
        this.owner = owner;
        this.innerFuture = innerFuture;
    }

    @Override
    public final void run() {
        // Holding k makes reading l and updating m a single step, so a writer of l that uses the
        // same lock cannot change l between the two.
        synchronized (owner.k) {
            // Set a fixed result when flagged, otherwise forward the inner future.
            if (owner.l) {
                owner.m.i(new ListenableWorker.a_2.b_2());
            } else {
                owner.m.k(innerFuture);
            }
        }
    }
}
