// Stand-in for React Native (community package react-native-reanimated): watches the window insets of
// the root view for the keyboard. a and c are the code's names for its two members: a asks the root
// view for its insets again, c lets the view apply the insets it is given and passes them on.
package com.swmansion.reanimated.keyboardObserver;

import android.view.View;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ReanimatedKeyboardEventListener {
  private final View rootView;

  public ReanimatedKeyboardEventListener(View rootView) {
    this.rootView = rootView;
  }

  public static void a(ReanimatedKeyboardEventListener listener) {
    ViewCompat.requestApplyInsets(listener.rootView);
  }

  public static WindowInsetsCompat c(View rootView, View view, WindowInsetsCompat insets) {
    return ViewCompat.onApplyWindowInsets(view, insets);
  }
}
