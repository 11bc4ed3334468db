// Stand-in for React Native (com.facebook.react): the context of a React instance. It knows the host
// activity and hands out the JavaScript modules; the only one the app asks for is the device event
// emitter, which keeps what is emitted (see DeviceEventManagerModule.EMITTED).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
  private WeakReference<Activity> currentActivity;
  private final List<NativeModule> nativeModules = new ArrayList<>();

  public ReactContext(Context base) {
    super(base);
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    if (jsInterface == RCTDeviceEventEmitter.class) {
      return jsInterface.cast(DeviceEventManagerModule.EMITTER);
    }
    throw new IllegalArgumentException("No JavaScript runs here to serve " + jsInterface.getName());
  }

  /** The instance manager adds the native modules its packages create for this context. */
  public void addNativeModules(List<NativeModule> modules) {
    nativeModules.addAll(modules);
  }

  /** The native module JavaScript reaches under this class (null if no package created one). */
  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    for (NativeModule module : nativeModules) {
      if (nativeModuleInterface.isInstance(module)) {
        return nativeModuleInterface.cast(module);
      }
    }
    return null;
  }

  public Activity getCurrentActivity() {
    return currentActivity == null ? null : currentActivity.get();
  }

  public void onHostResume(Activity activity) {
    currentActivity = new WeakReference<>(activity);
  }

  public void onHostDestroy() {
    currentActivity = null;
  }

  /** No module registers for activity results here, so the result goes nowhere. */
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
  }
}
