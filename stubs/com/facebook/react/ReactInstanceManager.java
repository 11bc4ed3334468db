// Stand-in for React Native (com.facebook.react): holds the packages it was built with and, on
// request, creates the React context and the packages' native modules for it.
// It follows the host activity's lifecycle. No JavaScript runs: a back press goes to JavaScript as
// the "hardwareBackPress" event (kept by the emitter) once a context exists, else to the host's
// default handler.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final Context applicationContext;
  private final List<ReactPackage> packages;
  private Activity currentActivity;
  private LifecycleState lifecycleState;
  private DefaultHardwareBackBtnHandler defaultBackButtonImpl;
  private ReactApplicationContext currentReactContext;

  ReactInstanceManager(Context applicationContext, Activity currentActivity, List<ReactPackage> packages,
      LifecycleState initialLifecycleState) {
    this.applicationContext = applicationContext;
    this.currentActivity = currentActivity;
    this.packages = new ArrayList<>(packages);
    this.lifecycleState = initialLifecycleState;
  }

  public static ReactInstanceManagerBuilder builder() {
    return new ReactInstanceManagerBuilder();
  }

  /** Creates the context and the packages' modules (at once here; React Native does it in the background). */
  public void createReactContextInBackground() {
    if (currentReactContext != null) {
      return;
    }
    ReactApplicationContext context = new ReactApplicationContext(applicationContext);
    if (currentActivity != null && lifecycleState == LifecycleState.RESUMED) {
      context.onHostResume(currentActivity);
    }
    for (ReactPackage reactPackage : packages) {
      context.addNativeModules(reactPackage.createNativeModules(context));
    }
    currentReactContext = context;
  }

  public boolean hasStartedCreatingInitialContext() {
    return currentReactContext != null;
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
    this.defaultBackButtonImpl = defaultBackButtonImpl;
    currentActivity = activity;
    lifecycleState = LifecycleState.RESUMED;
    if (currentReactContext != null) {
      currentReactContext.onHostResume(activity);
    }
  }

  public void onHostPause(Activity activity) {
    if (activity == currentActivity) {
      lifecycleState = LifecycleState.BEFORE_RESUME;
    }
  }

  public void onHostDestroy(Activity activity) {
    if (activity != currentActivity) {
      return;
    }
    lifecycleState = LifecycleState.BEFORE_CREATE;
    currentActivity = null;
    defaultBackButtonImpl = null;
    if (currentReactContext != null) {
      currentReactContext.onHostDestroy();
    }
  }

  public void onBackPressed() {
    if (currentReactContext == null) {
      if (defaultBackButtonImpl != null) {
        defaultBackButtonImpl.invokeDefaultOnBackPressed();
      }
      return;
    }
    currentReactContext.getJSModule(RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
  }
}
