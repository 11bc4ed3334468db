// Stand-in for React Native (com.facebook.react): names where the JavaScript bundle is read from. No
// JavaScript runs here, so the loader only keeps the file it was made for.
package com.facebook.react.bridge;

public class JSBundleLoader {
  private final String sourceUrl;

  private JSBundleLoader(String sourceUrl) {
    this.sourceUrl = sourceUrl;
  }

  public static JSBundleLoader createFileLoader(String fileName) {
    return new JSBundleLoader(fileName);
  }

  @Override
  public String toString() {
    return "JSBundleLoader(" + sourceUrl + ")";
  }
}
