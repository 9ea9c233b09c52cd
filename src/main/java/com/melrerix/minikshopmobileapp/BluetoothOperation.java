/*
 * Opens and closes a Bluetooth printer connection for a caller that listens on a Handler. Results
 * arrive as posted codes, not return values. open(Intent) reads the address and re-pair flag and
 * passes them to open(String, boolean). mPrinter is replaced only when openConnection succeeds, so
 * getPrinter returns null until the first success and keeps the last good printer after a later
 * failure. The adapter is looked up from the system service on every call.
 */
package com.melrerix.minikshopmobileapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

/**
 * Connects a PrinterInstance to a Bluetooth device and reports the outcome to the handler: 101
 * connected, 102 failed, 103 closed.
 */
public class BluetoothOperation implements IPrinterOpertion {
	public static final int CONNECTED = 101;
	public static final int CONNECT_FAILED = 102;
	public static final int CONNECT_CLOSED = 103;

	private final Context mContext;
	private final Handler mHandler;
	/**
	 * Set only by a successful open, and close does not clear it.
	 */
	private PrinterInstance mPrinter;

	public BluetoothOperation(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void open(Intent data) {
		open(data.getStringExtra(PrinterModule.EXTRA_DEVICE_ADDRESS),
				data.getBooleanExtra(PrinterModule.EXTRA_RE_PAIR, false));
	}

	/**
	 * With repair set, an unpaired device is asked to pair before the connection is opened.
	 */
	@Override
	public void open(String address, boolean repair) {
		BluetoothDevice device = adapter().getRemoteDevice(address);
		// Without repair, an unbonded device goes straight to openConnection.
		if (repair && device.getBondState() != BluetoothDevice.BOND_BONDED) {
			device.createBond();
		}
		PrinterInstance printer = new PrinterInstance(device);
		if (printer.openConnection()) {
			mPrinter = printer;
			mHandler.sendEmptyMessage(CONNECTED);
		} else {
			mHandler.sendEmptyMessage(CONNECT_FAILED);
		}
	}

	/**
	 * The device's bond state: BluetoothDevice.BOND_NONE, BOND_BONDING or BOND_BONDED.
	 */
	@Override
	public int deviceState(String address) {
		return adapter().getRemoteDevice(address).getBondState();
	}

	@Override
	public void chooseDevice() {
		adapter().startDiscovery();
	}

	@Override
	public void close() {
		if (mPrinter != null) {
			mPrinter.closeConnection();
		}
		// Posted even when no printer was ever opened.
		mHandler.sendEmptyMessage(CONNECT_CLOSED);
	}

	private BluetoothAdapter adapter() {
		return ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	public PrinterInstance getPrinter() {
		return mPrinter;
	}
}
