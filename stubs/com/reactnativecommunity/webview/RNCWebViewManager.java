// Stand-in for React Native (community package react-native-webview): only its web chrome client is
// used, under the code's name e_2. It keeps the web page's pending permission requests (e: the media
// request, f: the resources granted so far, g and h: the geolocation callback and origin, i: whether
// the system dialog is showing, j: the permissions still to ask for) and asks the host activity for
// them with a(...).
package com.reactnativecommunity.webview;

import android.app.Activity;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import androidx.core.app.ActivityCompat;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;
import java.util.List;

public class RNCWebViewManager {
  public static class e_2 extends WebChromeClient {
    static final int PERMISSIONS_REQUEST_CODE = 3;

    private final ReactContext reactContext;
    public PermissionRequest e;
    public ArrayList<String> f;
    public GeolocationPermissions.Callback g;
    public String h;
    public boolean i;
    public final ArrayList<String> j = new ArrayList<>();

    public e_2(ReactContext reactContext) {
      this.reactContext = reactContext;
    }

    public void a(List<String> permissions) {
      Activity activity = reactContext.getCurrentActivity();
      if (activity == null || i) {
        return;
      }
      i = true;
      ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
      j.clear();
    }
  }
}
