// Stand-in for React Native's WritableArray: React Native's runtime can't run on the JVM.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushMap(ReadableMap map);
}
