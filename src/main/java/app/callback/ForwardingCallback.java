/*
 * Adapts one stored object to several callback interfaces: each method casts target to the type it
 * needs, then either forwards to a static helper or completes a CompletionSource. The target's
 * real type must match the method being called, or the cast throws ClassCastException.
 */
package app.callback;

import android.content.Context;

import com.cashfree.pg.core.hidden.CFPaymentService;
import com.cashfree.pg.network.INetworkChecks;
import com.bralanor.coregame.common.communication.DynamicFeatureManager;
import com.google.android.gms.tasks.Task;

import in.juspay.hypersdk.core.SdkTracker;
import in.juspay.hypersdk.core.SmsConsentHandler;

import java.util.concurrent.ExecutorService;

import tasks.AssetPackStatesBase;
import tasks.CompletionSource;

import executors.TaskExecutors;

import review.ReviewCallback;
import review.ReviewTaskResult;

import tasks.Subscriber;

import feature.FeatureListener;

public final class ForwardingCallback implements INetworkChecks, ReviewCallback, Subscriber, AssetPackStatesBase {
  public final Object target;

  public ForwardingCallback(Object obj) {
    this.target = obj;
  }

  @Override
  public final Object then(Task task) {
    CompletionSource source = (CompletionSource) this.target;
    // Reading the field makes sure TaskExecutors is initialized.
    ExecutorService executor = TaskExecutors.executor;
    // Only a successful task, or a failed task that carries an exception, completes the source;
    // any other outcome leaves the source untouched.
    if (task.isSuccessful()) {
      source.trySetResult(task.getResult());
    } else if (task.getException() != null) {
      source.trySetException(task.getException());
    }
    // The continuation itself yields null; callers get the value through the completed source
    // instead.
    return null;
  }

  @Override
  public final boolean isNetworkConnected() {
    return CFPaymentService.d((Context) this.target);
  }

  @Override
  public final void onComplete(ReviewTaskResult reviewTaskResult) {
    DynamicFeatureManager.onActiveDownloadsResult((FeatureListener) this.target, reviewTaskResult);
  }

  @Override
  public final void onSuccess(Object obj) {
    SmsConsentHandler.d((SdkTracker) this.target, (Void) obj);
  }
}
