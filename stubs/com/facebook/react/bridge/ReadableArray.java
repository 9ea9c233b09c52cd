// Stand-in for React Native's ReadableArray: React Native's runtime can't run on the JVM.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  ReadableMap getMap(int index);
}
