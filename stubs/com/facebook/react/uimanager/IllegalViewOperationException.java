// Stand-in for React Native (com.facebook.react): thrown when a view operation names no known view.
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
  public IllegalViewOperationException(String msg) {
    super(msg);
  }
}
