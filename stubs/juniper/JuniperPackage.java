// Stand-in for React Native (a community package whose real name the code hides): no JavaScript runs
// on the JVM, so it adds no native modules or view managers to the React instance.
package juniper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.Collections;
import java.util.List;

public class JuniperPackage implements ReactPackage {
  /** The code adds both of the package's two variants, 0 and 1. */
  public JuniperPackage(int variant) {
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
