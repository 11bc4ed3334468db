// Stand-in for React Native (the Hermes engine's executor factory): Hermes is an Android-native
// library that doesn't load on the JVM, so this factory makes no executor; the instance manager only
// keeps it.
package com.facebook.hermes.reactexecutor;

import com.facebook.react.bridge.JavaScriptExecutorFactory;

public class HermesExecutorFactory implements JavaScriptExecutorFactory {
}
