// Plain stand-in for React Native's com.facebook.react.bridge.ReactContext. There is no JavaScript
// engine: calls to JavaScript modules are handed to the listener the host sets.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;

/** An Android context that also reaches the JavaScript side. */
public class ReactContext extends ContextWrapper {
  /** Receives each call made to a JavaScript module, e.g. RCTDeviceEventEmitter.emit(name, data). */
  public interface JSCallListener {
    void onCall(String module, String method, Object[] args);
  }

  private JSCallListener jsCallListener;

  public ReactContext(Context base) {
    super(base);
  }

  /** The host's side of JavaScript; without one, calls to JavaScript are dropped. */
  public void setJSCallListener(JSCallListener listener) {
    jsCallListener = listener;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
    Object module = Proxy.newProxyInstance(moduleInterface.getClassLoader(), new Class<?>[] {moduleInterface},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            return method.invoke(moduleInterface.getSimpleName(), args);
          }
          JSCallListener listener = jsCallListener;
          if (listener != null) {
            listener.onCall(moduleInterface.getSimpleName(), method.getName(), args == null ? new Object[0] : args);
          }
          return null;
        });
    return moduleInterface.cast(module);
  }
}
