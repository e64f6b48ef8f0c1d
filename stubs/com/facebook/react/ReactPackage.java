// Plain stand-in for React Native's com.facebook.react.ReactPackage (only the member called here).
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** What a host asks for the native modules that JavaScript can reach. */
public interface ReactPackage {
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
