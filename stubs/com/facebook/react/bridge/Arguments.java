// Stand-in for React Native (com.facebook.react): makes the maps that go to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }
}
