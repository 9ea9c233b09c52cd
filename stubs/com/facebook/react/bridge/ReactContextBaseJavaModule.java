// Stand-in for React Native's ReactContextBaseJavaModule: React Native's runtime can't run on the JVM.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
  }

  public Map<String, Object> getConstants() {
    return null;
  }

  public void invalidate() {
  }
}
