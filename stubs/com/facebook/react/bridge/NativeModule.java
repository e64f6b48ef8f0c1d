// Plain stand-in for React Native's com.facebook.react.bridge.NativeModule.
package com.facebook.react.bridge;

/** A module that JavaScript reaches by its name. */
public interface NativeModule {
  String getName();

  /** Called by the host once the module is registered; nothing to do by default. */
  default void initialize() {
  }
}
