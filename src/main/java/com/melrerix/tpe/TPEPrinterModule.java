/*
 * Exposes one shared PrinterModule to JavaScript as the React Native module named by TAG, so
 * scripts can initialise the printer, set gray, read its status, set power, start printing and
 * send a receipt map. Each promise method forwards one call and resolves with the printer's return
 * value, or true for start; print returns nothing and hands the map to PrintUtils.printTpe.
 */
package com.melrerix.tpe;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.melrerix.minikshopmobileapp.utils.PrintUtils;

import java.util.HashMap;
import java.util.Map;

public class TPEPrinterModule extends ReactContextBaseJavaModule {
    private static final String TAG = "TPEPrinterModule";
    /**
     * Static, so every instance of this module drives the same printer object, and the constructor
     * calls printInit on it each time an instance is created.
     */
    private static final PrinterModule printerModule = new PrinterModule();

    private static PrinterModuleRego printerModuleRego;

    private ReactApplicationContext reactContext;

    TPEPrinterModule(ReactApplicationContext context) {
        super(context);
        printerModule.printInit();
        printerModuleRego = new PrinterModuleRego(context);
        reactContext = context;
    }

    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<String, Object>();
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void initPrinter(int gray, Promise promise) {
        // Set the print gray level, then initialise the printer
        printerModule.printSetGray(gray);
        promise.resolve(printerModule.printInit());
    }

    @ReactMethod
    public void checkStatus (Promise promise) {
        Log.d(TAG, "check status "+printerModule);
        promise.resolve(printerModule.checkStatus());
    }

    @ReactMethod
    public void setSystemPower (int state, Promise promise) {
        promise.resolve(printerModule.sysSetPower(state));
    }

    @ReactMethod
    public  void start(Promise promise){
         printerModule.printStart();
        promise.resolve(true);
    }

    @ReactMethod
    public void print(ReadableMap data) {
        Log.d(TAG, "print called ");
        if (printerModule != null) {
            PrintUtils.printTpe(printerModule, data);

        }
    }
}
