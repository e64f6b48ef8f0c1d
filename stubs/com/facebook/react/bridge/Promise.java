// Plain stand-in for React Native's com.facebook.react.bridge.Promise.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/** The JavaScript promise a native method settles once. */
public interface Promise {
  void resolve(@Nullable Object value);

  void reject(String code, String message);
}
