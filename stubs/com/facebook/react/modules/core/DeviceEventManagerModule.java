// Plain stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule
// (only its RCTDeviceEventEmitter JavaScript module).
package com.facebook.react.modules.core;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.JavaScriptModule;

public final class DeviceEventManagerModule {
  private DeviceEventManagerModule() {
  }

  /** The JavaScript side's device event emitter; get it through ReactContext.getJSModule. */
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, @Nullable Object data);
  }
}
