package com.melrerix.tpe;

import com.facebook.react.bridge.ReactApplicationContext;

import demo.printlib.printdeviceorganizer.command.PrintModuleAdapter;

/**
 * Hands the application's context to the Rego printer library, whose ports read it from
 * PrintModuleAdapter.
 */
public class PrinterModuleRego {
    public PrinterModuleRego(ReactApplicationContext context) {
        PrintModuleAdapter.mContext = context.getApplicationContext();
    }
}
