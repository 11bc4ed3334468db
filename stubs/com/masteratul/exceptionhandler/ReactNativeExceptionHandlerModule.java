// Stand-in for React Native (community package react-native-exception-handler): keeps the app's crash
// hook and error screen. The library installs them only when JavaScript asks it to, and no JavaScript
// runs here, so they stay kept (readable by a run or a test) and no crash is caught.
package com.masteratul.exceptionhandler;

public class ReactNativeExceptionHandlerModule {
  public static Class<?> errorIntentTargetClass;
  public static NativeExceptionHandlerIfc nativeExceptionHandler;

  public static void replaceErrorScreenActivityClass(Class<?> errorScreenActivityClass) {
    errorIntentTargetClass = errorScreenActivityClass;
  }

  public static void setNativeExceptionHandler(NativeExceptionHandlerIfc nativeExceptionHandler) {
    ReactNativeExceptionHandlerModule.nativeExceptionHandler = nativeExceptionHandler;
  }
}
