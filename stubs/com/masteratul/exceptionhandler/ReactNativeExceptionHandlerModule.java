// Stand-in for React Native (community package react-native-exception-handler): keeps the app's crash
// hook. The library installs it, and opens the error screen, only when JavaScript asks it to, and no
// JavaScript runs here, so the hook stays kept (readable by a run or a test) and no crash is caught.
package com.masteratul.exceptionhandler;

public class ReactNativeExceptionHandlerModule {
  public static NativeExceptionHandlerIfc nativeExceptionHandler;

  public static void replaceErrorScreenActivityClass(Class<?> errorScreenActivityClass) {
  }

  public static void setNativeExceptionHandler(NativeExceptionHandlerIfc nativeExceptionHandler) {
    ReactNativeExceptionHandlerModule.nativeExceptionHandler = nativeExceptionHandler;
  }
}
