/*
 * Checks that the running application exposes both printer modules, in package order. It also
 * provides the two helpers the other tests use: startModules, which builds the modules as React
 * Native would, and Result, which records promise values.
 */
package com.melrerix.minikshopmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

  /** Does React Native's part: the running application's packages make the modules, by name. */
  public static Map<String, NativeModule> startModules(ReactApplicationContext context) {
    // The cast relies on the running application being MainApplication, which
    // appStartsWithBothPrinterModules asserts.
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    Map<String, NativeModule> modules = new LinkedHashMap<>();
    for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        // Keyed by getName, so a later module with the same name would replace an earlier one.
        // LinkedHashMap keeps the order the packages were listed in.
        modules.put(module.getName(), module);
      }
    }
    return modules;
  }

  /** A promise that keeps what it is resolved with. */
  public static class Result implements Promise {
    public final List<Object> values = new ArrayList<>();

    @Override
    public void resolve(Object value) {
      // Values accumulate, so one Result can collect several calls and be compared as a list.
      values.add(value);
    }
  }

  @Test
  public void appStartsWithBothPrinterModules() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    Map<String, NativeModule> modules = startModules(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    // The expected order follows getPackages: PrinterPackage first, then TPEPrinterPackage.
    assertEquals(List.of("PrinterModule", "TPEPrinterModule"), new ArrayList<>(modules.keySet()));
  }
}
