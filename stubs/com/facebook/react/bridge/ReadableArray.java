// Stand-in for React Native (com.facebook.react): an array handed over from JavaScript (the code
// only passes it on).
package com.facebook.react.bridge;

public interface ReadableArray {
}
