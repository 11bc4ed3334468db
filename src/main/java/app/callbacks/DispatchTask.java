/*
 * Packs five deferred actions into one Runnable. The two stored objects are cast according to kind
 * only when run executes, so a task built with mismatched types fails with ClassCastException at
 * run time, not at construction.
 */
package app.callbacks;

import android.app.Application;

import com.bralanor.coregame.common.utility.attributions.controller.NAEUtilityController;
import com.bralanor.pgwebview.communication.external.eventbus.events.SetBackgroundResourceWebviewPGEvent;
import com.bralanor.pgwebview.controller.WindowWebviewController;
import com.google.android.exoplayer2.drm.c_2;

import java.util.Map;

import lifecycle.ActivityTracker;

import monitoring.Task;

import persistence.ExtrasWriter;

/**
 * Runs one of several deferred actions on two captured values, selected by {@code kind}.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 1:
                NAEUtilityController.handleAttribution((String) this.first, (String) this.second);
                return;
            case 2:
                WindowWebviewController.setBackgroundResource$lambda_6((WindowWebviewController) this.first, (SetBackgroundResourceWebviewPGEvent) this.second);
                return;
            case 3:
                // The first object carries the values a and b, which are passed together to B on
                // the second object.
                c_2.a_2 pair = (c_2.a_2) this.first;
                ((c_2) this.second).B(pair.a, pair.b);
                return;
            case 4:
                ActivityTracker state = (ActivityTracker) this.first;
                Application application = (Application) this.second;
                // Clears the active flag only when nothing is tracked, then unregisters the static
                // callbacks from the application.
                if (state.tracked == null) {
                    state.active = false;
                }
                application.unregisterActivityLifecycleCallbacks(ActivityTracker.callbacks);
                Task task = state.runningTask;
                // Closes and forgets the task only while it is still running; a task that has
                // finished is left in place.
                if (task != null && task.isRunning()) {
                    state.runningTask.close();
                    state.runningTask = null;
                }
                return;
            // Kind 0 and any unknown kind write the map under the name tags.json.
            default:
                ((ExtrasWriter) this.first).write((Map) this.second, "tags.json");
                return;
        }
    }
}
