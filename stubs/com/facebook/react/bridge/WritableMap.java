// Stand-in for React Native's WritableMap: React Native's runtime can't run on the JVM.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putString(String key, String value);
}
