// Stand-in for React Native (community package @sentry/react-native): reports when a screen is first
// drawn. a is the code's name for the member that reports a display of the given type; with no
// JavaScript to hear it, a report goes nowhere.
package io.sentry.react;

import android.content.Context;
import android.view.View;

public class RNSentryOnDrawReporterManager {
  public static class RNSentryOnDrawReporterView extends View {
    public RNSentryOnDrawReporterView(Context context) {
      super(context);
    }

    public void a(String displayType) {
    }
  }
}
