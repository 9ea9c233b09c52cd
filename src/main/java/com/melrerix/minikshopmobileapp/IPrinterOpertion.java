/*
 * Defines the printer connection contract: open by address or Intent, query device state, choose a
 * device, close, and fetch the connected printer.
 */
package com.melrerix.minikshopmobileapp;

import android.content.Intent;

import com.android.print.sdk.PrinterInstance;

public interface IPrinterOpertion {
	void open(String address, boolean repair);

	void open(Intent data);

	int deviceState(String address);

	void chooseDevice();

	void close();

	PrinterInstance getPrinter();
}
