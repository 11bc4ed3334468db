// Stand-in for React Native (com.facebook.react): the state a view shares with the renderer (the code
// only passes it on).
package com.facebook.react.uimanager;

public interface StateWrapper {
}
