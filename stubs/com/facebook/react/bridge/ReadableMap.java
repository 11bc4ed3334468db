// Stand-in for React Native (com.facebook.react): a map handed over from JavaScript.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  boolean hasKey(String name);

  String getString(String name);

  ReadableMap getMap(String name);

  HashMap<String, Object> toHashMap();
}
