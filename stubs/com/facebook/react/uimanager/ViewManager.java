// Stand-in for React Native (com.facebook.react): creates and updates one kind of native view. Props
// are not applied here (no JavaScript sends any); commands and extra data are ignored unless a
// manager overrides them.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.touch.JSResponderHandler;

public abstract class ViewManager<T extends View, C> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(int reactTag, ThemedReactContext reactContext, ReactStylesDiffMap props,
      StateWrapper stateWrapper, JSResponderHandler jsResponderHandler) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    if (props != null) {
      updateProperties(view, props);
    }
    if (stateWrapper != null) {
      updateState(view, props, stateWrapper);
    }
    return view;
  }

  public void updateProperties(T viewToUpdate, ReactStylesDiffMap props) {
  }

  public Object updateState(T view, ReactStylesDiffMap props, StateWrapper stateWrapper) {
    return null;
  }

  public void updateExtraData(T root, Object extraData) {
  }

  public void onDropViewInstance(T view) {
  }

  public void setPadding(T view, int left, int top, int right, int bottom) {
    view.setPadding(left, top, right, bottom);
  }

  public void receiveCommand(T root, int commandId, ReadableArray args) {
  }

  public void receiveCommand(T root, String commandId, ReadableArray args) {
  }
}
