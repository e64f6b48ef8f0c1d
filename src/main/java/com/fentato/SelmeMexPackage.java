package com.fentato;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The start the React Native host calls: it registers this package and gets the native modules
 * that JavaScript reaches by their names.
 */
public class SelmeMexPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new AmazonTAMModule(reactContext), new SelmeMexModule(reactContext));
  }
}
