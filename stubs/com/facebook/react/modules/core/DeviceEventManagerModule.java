// Stand-in for React Native (com.facebook.react): the device event emitter through which native code
// sends events to JavaScript. No JavaScript runs here: each emitted event is kept, oldest first, in
// EMITTED, where a run or a test reads what the app sent.
package com.facebook.react.modules.core;

import android.util.Log;
import com.facebook.react.bridge.JavaScriptModule;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }

  /** One event sent to JavaScript: its name and its data. */
  public static final class EmittedEvent {
    public final String eventName;
    public final Object data;

    EmittedEvent(String eventName, Object data) {
      this.eventName = eventName;
      this.data = data;
    }

    @Override
    public String toString() {
      return eventName + ": " + data;
    }
  }

  public static final List<EmittedEvent> EMITTED = Collections.synchronizedList(new ArrayList<>());

  public static final RCTDeviceEventEmitter EMITTER = (eventName, data) -> {
    EmittedEvent event = new EmittedEvent(eventName, data);
    EMITTED.add(event);
    Log.i("ReactNative", "event to JavaScript: " + event);
  };
}
