// Plain stand-in for React Native's com.facebook.react.bridge.JavaScriptModule.
package com.facebook.react.bridge;

/** Marks an interface whose calls go to JavaScript (see ReactContext.getJSModule). */
public interface JavaScriptModule {
}
