// Stand-in for React Native (com.facebook.react): marks an interface that stands for a JavaScript module.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
