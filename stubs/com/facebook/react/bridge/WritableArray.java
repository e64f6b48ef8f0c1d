// Plain stand-in for React Native's com.facebook.react.bridge.WritableArray.
package com.facebook.react.bridge;

public class WritableArray extends ReadableArray {
  public void pushInt(int value) {
    values.add(value);
  }
}
