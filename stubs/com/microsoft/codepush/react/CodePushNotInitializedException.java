// Stand-in for React Native (community package react-native-code-push): thrown when the bundle is
// asked for before a CodePush instance exists.
package com.microsoft.codepush.react;

public class CodePushNotInitializedException extends RuntimeException {
  public CodePushNotInitializedException(String message) {
    super(message);
  }
}
