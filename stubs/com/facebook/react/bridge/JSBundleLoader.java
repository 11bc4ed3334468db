// Stand-in for React Native (com.facebook.react): names where the JavaScript bundle is read from. No
// JavaScript runs here, so the loader reads nothing.
package com.facebook.react.bridge;

public class JSBundleLoader {
  private JSBundleLoader() {
  }

  public static JSBundleLoader createFileLoader(String fileName) {
    return new JSBundleLoader();
  }
}
