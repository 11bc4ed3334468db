// Stand-in for React Native (com.facebook.react, not loadable on the JVM): a native module that JavaScript would reach by name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
