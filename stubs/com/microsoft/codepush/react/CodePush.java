// Stand-in for React Native (community package react-native-code-push): the package that tells the app
// which JavaScript bundle to load. Nothing is downloaded here, so the bundle is always the one shipped
// in the app's assets. It adds no native modules or view managers.
package com.microsoft.codepush.react;

import android.content.Context;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.Collections;
import java.util.List;

public class CodePush implements ReactPackage {
  private static CodePush currentInstance;

  /** No update is ever downloaded, so the context (where updates would be kept) isn't needed. */
  public CodePush(Context context) {
    currentInstance = this;
  }

  public static String getJSBundleFile(String assetsBundleFileName) {
    if (currentInstance == null) {
      throw new CodePushNotInitializedException(
          "A CodePush instance has not been created yet. Have you added it to your app's list of ReactPackages?");
    }
    return "assets://" + assetsBundleFileName;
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
