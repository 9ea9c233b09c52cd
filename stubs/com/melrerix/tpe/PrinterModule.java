// Stand-in for the payment terminal's own printer, a device that can't be had here. It keeps the
// power state, the gray level and the text of the current job; printStart writes the job's lines
// (trailing blank lines left out) to the Android log under the tag "TPEPrinter" and clears the job.
package com.melrerix.tpe;

import android.util.Log;

public class PrinterModule {
    private static final String TAG = "TPEPrinter";
    /** Answers of printInit, checkStatus and printStart. */
    public static final int PRINTER_READY = 0;
    public static final int PRINTER_NO_POWER = -1;

    private boolean mPowered = true;
    private int mGray;
    private final StringBuilder mJob = new StringBuilder();

    public int printInit() {
        mJob.setLength(0);
        return checkStatus();
    }

    public void printSetGray(int gray) {
        mGray = gray;
    }

    public int checkStatus() {
        return mPowered ? PRINTER_READY : PRINTER_NO_POWER;
    }

    /** 1 powers the printer on, 0 off. */
    public int sysSetPower(int state) {
        mPowered = state != 0;
        return 0;
    }

    public void printString(String text) {
        mJob.append(text);
    }

    public int printStart() {
        if (!mPowered) {
            return PRINTER_NO_POWER;
        }
        if (mJob.length() == 0) {
            return PRINTER_READY;
        }
        for (String line : mJob.toString().split("\n")) {
            Log.i(TAG, line);
        }
        mJob.setLength(0);
        return PRINTER_READY;
    }
}
