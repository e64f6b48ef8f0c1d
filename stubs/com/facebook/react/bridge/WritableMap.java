// Plain stand-in for React Native's com.facebook.react.bridge.WritableMap: keeps the entries in the
// order put and prints them as JSON.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike React Native, where WritableMap is an interface, here it is a concrete class built
 * directly.
 */
public class WritableMap {
  private final Map<String, Object> entries = new LinkedHashMap<>();

  public void putString(String key, @Nullable String value) {
    entries.put(key, value);
  }

  public void putArray(String key, @Nullable ReadableArray value) {
    entries.put(key, value);
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder("{");
    for (Map.Entry<String, Object> entry : entries.entrySet()) {
      out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
    }
    return out.append('}').toString();
  }

  static String json(@Nullable Object value) {
    if (!(value instanceof String)) {
      return String.valueOf(value);
    }
    return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
  }
}
