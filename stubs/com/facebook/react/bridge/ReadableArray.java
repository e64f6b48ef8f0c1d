// Plain stand-in for React Native's com.facebook.react.bridge.ReadableArray: a list that prints as
// JSON.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableArray {
  final List<Object> values = new ArrayList<>();

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder("[");
    for (Object value : values) {
      out.append(out.length() > 1 ? "," : "").append(WritableMap.json(value));
    }
    return out.append(']').toString();
  }
}
