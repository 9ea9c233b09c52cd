/*
 * Gives React Native the app's two native-module packages through a host created once per
 * application, and onCreate passes that host's instance manager to ReactNativeFlipper.
 */
package com.melrerix.minikshopmobileapp;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.melrerix.tpe.TPEPrinterPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // The order here is the module order that MainApplicationTest expects from startModules.
      return Arrays.<ReactPackage>asList(new PrinterPackage(), new TPEPrinterPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }
}
