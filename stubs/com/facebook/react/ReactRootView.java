// Stand-in for React Native (com.facebook.react): the view that hosts a React application. Starting
// it makes the instance manager create its context; no JavaScript runs, so the view stays empty.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private ReactInstanceManager reactInstanceManager;

  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
    if (this.reactInstanceManager != null) {
      throw new IllegalStateException("This root view has already been attached to a catalyst instance manager");
    }
    this.reactInstanceManager = reactInstanceManager;
    if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
      reactInstanceManager.createReactContextInBackground();
    }
  }

  public ReactInstanceManager getReactInstanceManager() {
    return reactInstanceManager;
  }

  public void unmountReactApplication() {
    reactInstanceManager = null;
  }
}
