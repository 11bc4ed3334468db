// Stand-in for React Native (community package react-native-reanimated): no JavaScript runs on the JVM, so it adds no
// native modules or view managers to the React instance. Subclasses hand it the instance manager.
package com.swmansion.reanimated;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.Collections;
import java.util.List;

public class ReanimatedPackage implements ReactPackage {
  protected ReactInstanceManager getReactInstanceManager(ReactApplicationContext reactContext) {
    return null;
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
