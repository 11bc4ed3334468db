// Stand-in for React Native (com.facebook.react): the factory of the JavaScript engine. No engine runs
// on the JVM, so the stand-in's instance manager only keeps it.
package com.facebook.react.bridge;

public interface JavaScriptExecutorFactory {
}
