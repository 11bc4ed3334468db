// Stand-in for React Native (com.facebook.react): the native views by their React tags. No JavaScript
// creates views here, so no tag resolves.
package com.facebook.react.uimanager;

import android.view.View;

public class NativeViewHierarchyManager {
  public View resolveView(int tag) {
    throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
  }
}
