// Stand-in for React Native's Arguments: React Native's runtime can't run on the JVM, so the
// collections it makes are backed by plain Java maps and lists.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
