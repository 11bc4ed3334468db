// Stand-in for React Native (com.facebook.react): the props that changed for a view.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReadableMap;

public class ReactStylesDiffMap {
  final ReadableMap backingMap;

  public ReactStylesDiffMap(ReadableMap props) {
    this.backingMap = props;
  }

  @Override
  public String toString() {
    return "{ " + getClass().getSimpleName() + ": " + backingMap + " }";
  }
}
