/*
 * Wraps one untyped target and serves as whichever of its many callback interfaces the caller
 * needs, with each method casting target to one fixed type. Most methods forward straight to a
 * static helper or to a method on that object. A few do real work: returning packets to a pool,
 * converting a time to a clamped sample index, building a breadcrumb from a map, and completing a
 * CompletionSource from a Task. Calling a method whose expected type does not match the stored
 * target fails with ClassCastException.
 */
package app.callback;

import audio.BinarySeeker;
import audio.StreamMetadata;

import android.content.Context;
import android.view.View;

import insets.InsetsListener;
import insets.InsetsState;

import com.appsflyer.internal.AFb1vSDK;
import com.appsflyer.internal.AFf1iSDK;
import com.appsflyer.internal.AFf1lSDK;
import com.cashfree.pg.base.IAction;
import com.cashfree.pg.cf_analytics.CFAnalyticsService;
import com.cashfree.pg.core.hidden.CFPaymentService;
import com.cashfree.pg.network.INetworkChecks;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.gms.tasks.Task;
import com.swmansion.reanimated.keyboardObserver.ReanimatedKeyboardEventListener;

import hooks.Hook;

import in.juspay.hypersdk.core.SdkTracker;
import in.juspay.hypersdk.core.SmsConsentHandler;

import io.sentry.Breadcrumb;
import io.sentry.SentryLevel;
import io.sentry.e_2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import tasks.CompletionSource;
import tasks.Observer;
import tasks.Subscriber;

import components.Logger2;
import components.DependencyContainer;

import media.PlaybackItem;

import drm.DrmManagerSupplier;

import util.DefaultValues;

import executors.TaskExecutors;

import packet.Packet;

import pool.PacketPool;

import fields.SentryFieldKey;

import keys.FieldKeys;

import task.TaskRunner;

import store.LocalStore;

public final class MultiCallbackAdapter implements INetworkChecks, TaskRunner.Task2, InsetsListener, Observer, Logger2, AFf1iSDK, BinarySeeker.TimeConverter, DrmManagerSupplier, Subscriber, Hook, IAction, Packet.PacketListener {
  public final Object target;

  public MultiCallbackAdapter(Object obj) {
    this.target = obj;
  }

  @Override
  public boolean isNetworkConnected() {
    return CFPaymentService.c((Context) this.target);
  }

  @Override
  public void addEntry(Packet packet) {
    // The packet must be a PooledPacket; its size and payload are reset before it goes on the
    // pool's available list, so a reused packet carries no earlier data. Nothing stops the same
    // packet from being added twice.
    PacketPool pool = (PacketPool) this.target;
    ((PacketPool.PooledPacket) packet).size = 0;
    ((PacketPool.PooledPacket) packet).payload = null;
    pool.available.add((PacketPool.PooledPacket) packet);
  }

  @Override
  public long clampToFrame(long j) {
    // Treats j as microseconds: multiplying before dividing by one million keeps precision, and
    // the index is then clamped to 0..totalSamples-1. Example: j=500000 at 44100 Hz gives 22050.
    return DefaultValues.constrain((j * ((StreamMetadata) this.target).sampleRate) / 1000000, 0L, ((StreamMetadata) this.target).totalSamples - 1);
  }

  @Override
  public void applyBreadcrumb(e_2 scope) {
    ReadableMap breadcrumbMap = (ReadableMap) this.target;
    // Reading the field makes sure FieldKeys is initialized.
    SentryFieldKey fieldKey = FieldKeys.defaultKey;
    Breadcrumb breadcrumb = new Breadcrumb();
    if (breadcrumbMap.hasKey("message")) {
      breadcrumb.b = breadcrumbMap.getString("message");
    }
    if (breadcrumbMap.hasKey("type")) {
      breadcrumb.c = breadcrumbMap.getString("type");
    }
    if (breadcrumbMap.hasKey("category")) {
      breadcrumb.e = breadcrumbMap.getString("category");
    }
    // When the map has no level, the breadcrumb keeps its default; any unrecognized string,
    // including "info", maps to INFO.
    if (breadcrumbMap.hasKey("level")) {
      switch (breadcrumbMap.getString("level")) {
        case "fatal":
          breadcrumb.f = SentryLevel.FATAL;
          break;
        case "warning":
          breadcrumb.f = SentryLevel.WARNING;
          break;
        case "debug":
          breadcrumb.f = SentryLevel.DEBUG;
          break;
        case "error":
          breadcrumb.f = SentryLevel.ERROR;
          break;
        default:
          breadcrumb.f = SentryLevel.INFO;
          break;
      }
    }
    if (breadcrumbMap.hasKey("data")) {
      for (Map.Entry<String, Object> entry : breadcrumbMap.getMap("data").toHashMap().entrySet()) {
        // Null values are skipped; every other entry is added under its key.
        if (entry.getValue() != null) {
          breadcrumb.c(entry.getValue(), entry.getKey());
        }
      }
    }
    scope.g(breadcrumb);

    String screen = null;
    String category = breadcrumbMap.hasKey("category") ? breadcrumbMap.getString("category") : null;
    // For navigation breadcrumbs the data's "to" value also becomes the screen; for example,
    // category "navigation" with data {to: "Home"} passes "Home" to the scope.
    if (category != null && category.equals("navigation")) {
      ReadableMap data = breadcrumbMap.hasKey("data") ? breadcrumbMap.getMap("data") : null;
      try {
        if (data != null && data.hasKey("to")) {
          screen = data.getString("to");
        }
      } catch (Throwable ignored) {
        // A missing or malformed navigation target is skipped.
      }
    }
    if (screen != null) {
      scope.t(screen);
    }
  }

  @Override
  public Object then(Task task) {
    CompletionSource source = (CompletionSource) this.target;
    // Reading the field makes sure TaskExecutors is initialized.
    ExecutorService executor = TaskExecutors.executor;
    // Unlike the trySet variants in ForwardingCallback, this uses setResult and setException; a
    // canceled task, or one without an exception, leaves the source incomplete.
    if (task.isSuccessful()) {
      source.setResult(task.getResult());
    } else if (task.getException() != null) {
      source.setException(task.getException());
    }
    return null;
  }

  @Override
  public DrmSessionManager getDrmSessionManager(PlaybackItem playbackItem) {
    // The playback item is ignored, so the same manager is returned for every item.
    return (DrmSessionManager) this.target;
  }

  @Override
  public Object getTarget(DependencyContainer dependencyContainer) {
    // The container is ignored and the stored target is returned as is.
    return this.target;
  }

  @Override
  public Object execute() {
    return ((LocalStore) this.target).runMaintenance();
  }

  @Override
  public InsetsState onApplyWindowInsets(View view, InsetsState insetsState) {
    return ReanimatedKeyboardEventListener.c((View) this.target, view, insetsState);
  }

  @Override
  public void onAction(Object obj) {
    // The action payload must be a List.
    CFAnalyticsService.i((CFAnalyticsService) this.target, (List) obj);
  }

  @Override
  public void onFailure(Exception exc) {
    SmsConsentHandler.a((SdkTracker) this.target, exc);
  }

  @Override
  public void onRemoteConfigUpdateFinished(AFf1lSDK aFf1lSDK) {
    AFb1vSDK.c((AFb1vSDK) this.target, aFf1lSDK);
  }
}
