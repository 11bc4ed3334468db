// Stand-in for React Native (com.facebook.react): collects what a React instance is built from. The
// bundle, main module, executor and developer-support settings are taken and dropped, since no
// JavaScript runs on the JVM.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.common.LifecycleState;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
  private final List<ReactPackage> packages = new ArrayList<>();
  private Application application;
  private Activity currentActivity;
  private LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;

  public ReactInstanceManagerBuilder() {
  }

  public ReactInstanceManagerBuilder setApplication(Application application) {
    this.application = application;
    return this;
  }

  public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
    this.currentActivity = activity;
    return this;
  }

  public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
    packages.add(reactPackage);
    return this;
  }

  public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
    return this;
  }

  public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
    this.initialLifecycleState = initialLifecycleState;
    return this;
  }

  public ReactInstanceManagerBuilder setJavaScriptExecutorFactory(JavaScriptExecutorFactory factory) {
    return this;
  }

  public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
    return this;
  }

  public ReactInstanceManagerBuilder setJSBundleLoader(JSBundleLoader jsBundleLoader) {
    return this;
  }

  public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
    return this;
  }

  /**
   * Only the application is checked here; React Native's build also throws when developer support
   * is off and no bundle file or loader was set, which this stub cannot tell.
   */
  public ReactInstanceManager build() {
    if (application == null) {
      throw new IllegalStateException("Application property has not been set with this builder");
    }
    return new ReactInstanceManager(application, currentActivity, packages, initialLifecycleState);
  }
}
