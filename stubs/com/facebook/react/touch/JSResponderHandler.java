// Stand-in for React Native (com.facebook.react): tracks which view JavaScript made the touch
// responder (the code only passes it on).
package com.facebook.react.touch;

public class JSResponderHandler {
}
