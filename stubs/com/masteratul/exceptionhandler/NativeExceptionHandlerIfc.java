// Stand-in for React Native (community package react-native-exception-handler): the app's hook for a
// native crash.
package com.masteratul.exceptionhandler;

public interface NativeExceptionHandlerIfc {
  void handleNativeException(Thread thread, Throwable throwable, Thread.UncaughtExceptionHandler originalHandler);
}
