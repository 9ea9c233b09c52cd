/*
 * Each time React Native asks, returns exactly one module, a new PrinterModule bound to the given
 * React context.
 */
package com.melrerix.minikshopmobileapp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class PrinterPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.<NativeModule>singletonList(new PrinterModule(reactContext));
  }
}
