// Stand-in for React Native (community package react-native-svg): the view an SVG is drawn in. Nothing
// is drawn here, as no JavaScript sends shapes.
package com.horcrux.svg;

import android.content.Context;
import android.widget.FrameLayout;

public class SvgView extends FrameLayout {
  public SvgView(Context context) {
    super(context);
  }
}
