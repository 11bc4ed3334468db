// Stand-in for React Native (community package react-native-screens): the view that holds a stack of
// screens. i() is the code's name for the member that carries out pending screen updates; no screens
// are added here, so it only lays the container out again.
package com.swmansion.rnscreens;

import android.content.Context;
import android.widget.FrameLayout;

public class ScreenContainer extends FrameLayout {
  public ScreenContainer(Context context) {
    super(context);
  }

  public void i() {
    requestLayout();
  }
}
