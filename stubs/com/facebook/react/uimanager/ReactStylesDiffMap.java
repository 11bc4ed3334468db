// Stand-in for React Native (com.facebook.react): the props that changed for a view.
package com.facebook.react.uimanager;

public class ReactStylesDiffMap {
}
