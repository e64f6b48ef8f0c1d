// Plain stand-in for React Native's com.facebook.react.bridge.Arguments (plain Java maps and arrays
// instead of native ones).
package com.facebook.react.bridge;

public final class Arguments {
  private Arguments() {
  }

  public static WritableMap createMap() {
    return new WritableMap();
  }

  public static WritableArray createArray() {
    return new WritableArray();
  }
}
