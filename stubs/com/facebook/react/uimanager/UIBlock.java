// Stand-in for React Native (com.facebook.react): work run on the native view hierarchy.
package com.facebook.react.uimanager;

public interface UIBlock {
  void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
