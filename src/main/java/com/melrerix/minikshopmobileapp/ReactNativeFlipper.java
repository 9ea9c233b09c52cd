/*
 * Provides an empty Flipper setup hook, so calling it does nothing with the context or instance
 * manager.
 */
package com.melrerix.minikshopmobileapp;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
  }
}
