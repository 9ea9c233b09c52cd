/*
 * Exposes Bluetooth printer control to React Native JavaScript. One receiver, registered in the
 * constructor, turns system Bluetooth broadcasts into JS events for scanning and connection
 * changes. initBluetoothAdapter must run before the adapter methods, and openConn must run before
 * connectToDevice or getDeviceState, because those fields are only assigned there. connectToDevice
 * opens the link on a worker thread. The result comes back through mHandler, which stores the
 * printer that printInvoice and checkPrinterConnexion then use.
 */
package com.melrerix.minikshopmobileapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.print.sdk.PrinterInstance;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.melrerix.minikshopmobileapp.utils.PrintUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrinterModule extends ReactContextBaseJavaModule {

    private static boolean isConnected = false;
    /**
     * Extra keys under which connectToDevice packs the address and the re-pair flag for
     * open(Intent).
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    public static String EXTRA_RE_PAIR = "re_pair";
    /**
     * Assigned only when mHandler receives a CONNECTED message, so it is null until then;
     * printInvoice and checkPrinterConnexion check for that.
     */
    private PrinterInstance mPrinter;
    private ReactApplicationContext reactContext;
    public final static String SCAN_STARTED = "scanStarted";
    public final static String SCAN_FINISHED = "scanFinished";
    public final static String NEW_DEVICE_FOUND = "NEW_DEVICE_FOUND";
    public final static String DEVICE_CONNECTED = "DEVICE_CONNECTED";
    public final static String DEVICE_DISCONNECTED = "DEVICE_DISCONNECTED";
    public final static String DEVICE_CONNECT_STATE_CHANGE = "DEVICE_CONNECT_STATE_CHANGE";

    private WritableMap foundDevices;
    private WritableArray pairedDevicesArray;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;

    /**
     * Null until openConn runs, yet connectToDevice and getDeviceState dereference it.
     */
    private IPrinterOpertion myOpertion;

    PrinterModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        // mReceiver is set by a field initializer, so it already exists when the constructor body
        // registers it. The one receiver is registered under seven filters and sorts the
        // broadcasts by action in onReceive.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        reactContext.registerReceiver(mReceiver, filter);

        IntentFilter filterDiscoveryFinished = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        reactContext.registerReceiver(mReceiver, filterDiscoveryFinished);

        IntentFilter filterDiscoveryStarted = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        reactContext.registerReceiver(mReceiver, filterDiscoveryStarted);

        IntentFilter filterStateChange = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        reactContext.registerReceiver(mReceiver, filterStateChange);

        IntentFilter filterDeviceConnected = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        reactContext.registerReceiver(mReceiver, filterDeviceConnected);

        IntentFilter filterDeviceDisconnected = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        reactContext.registerReceiver(mReceiver, filterDeviceDisconnected);

        IntentFilter filterDeviceConnectStateChanged = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        reactContext.registerReceiver(mReceiver, filterDeviceConnectStateChanged);

        pairedDevicesArray = Arguments.createArray();
    }

    @Override
    public String getName() {
        // JS reaches this module under this name in NativeModules.
        return "PrinterModule";
    }

    /**
     * React Native calls this when the bridge goes away, as on a reload; the next module registers
     * its own receiver.
     */
    @Override
    public void invalidate() {
        // unregisterReceiver drops all seven filter registrations made in the constructor at once.
        reactContext.unregisterReceiver(mReceiver);
    }

    @Override
    public Map<String, Object> getConstants() {
        // Each event name maps to itself, so JS can read the exact strings to subscribe to.
        // DEVICE_CONNECTED and DEVICE_DISCONNECTED reach JS only as the type field of a
        // DEVICE_CONNECT_STATE_CHANGE event.
        final Map<String, Object> constants = new HashMap<String, Object>();
        constants.put(SCAN_STARTED, SCAN_STARTED);
        constants.put(SCAN_FINISHED, SCAN_FINISHED);
        constants.put(NEW_DEVICE_FOUND, NEW_DEVICE_FOUND);
        constants.put(DEVICE_CONNECTED, DEVICE_CONNECTED);
        constants.put(DEVICE_DISCONNECTED, DEVICE_DISCONNECTED);
        constants.put(DEVICE_CONNECT_STATE_CHANGE, DEVICE_CONNECT_STATE_CHANGE);
        return constants;
    }

    @ReactMethod
    public void initBluetoothAdapter(Promise promise) {
        // Always resolves and never rejects, so JS must compare the returned string to learn
        // whether Bluetooth exists. The adapter field stays null in the unsupported case.
        BluetoothManager myBluetoothManager = (BluetoothManager) reactContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = myBluetoothManager.getAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            promise.resolve("Bluetooth not supported");
            return;
        } else {
            promise.resolve("Bluetooth supported");
        }
    }

    @ReactMethod
    public void isBluetoothEnable(Promise promise) {
        // Needs initBluetoothAdapter to have set a non-null adapter first.
        promise.resolve(mBluetoothAdapter.isEnabled());
    }

    @ReactMethod
    public void getBondedDevices(Promise promise) {
        // An empty bonded set yields an empty array, since the size check only skips the loop.
        // Each entry is {name, address}, the same shape as a NEW_DEVICE_FOUND event.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        //WritableArray
        WritableArray deviceList = Arguments.createArray();
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                Log.d(TAG, "Name: " + device.getName() + "" + "Adresse: " + device.getAddress());
                //on ajoute à la tableau
                WritableMap deviceVal = Arguments.createMap();
                deviceVal.putString("name", device.getName());
                deviceVal.putString("address", device.getAddress());
                deviceList.pushMap(deviceVal);
            }
        }
        promise.resolve(deviceList);
    }

    @ReactMethod
    public void startScanning(Promise promise) {
        // If we're already discovering, stop it
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
            Log.d(TAG, "cancelDiscovery");
        }
        // Request for the discovery
        mBluetoothAdapter.startDiscovery();
        Log.d(TAG, "startDiscovery");
        // Resolves true without checking what startDiscovery returned. Progress arrives through
        // mReceiver as SCAN_STARTED, then one NEW_DEVICE_FOUND per device, then SCAN_FINISHED.
        promise.resolve(true);
    }

    // Create a BroadcastReceiver
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACL connect and disconnect both go out as DEVICE_CONNECT_STATE_CHANGE with a type
            // and an address. Any adapter state change, on or off, goes out typed
            // DEVICE_DISCONNECTED with no address.
            String action = intent.getAction();
            Log.d("ACTIONS", "les actions " + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Getting the Bluetooth device
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                sendNewDeviceEvent(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                sendEvent(SCAN_STARTED, true);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                sendEvent(SCAN_FINISHED, true);
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                sendConnectedDevicesEvent(device.getAddress(), DEVICE_CONNECTED);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                sendConnectedDevicesEvent(device.getAddress(), DEVICE_DISCONNECTED);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                sendConnectStateChangeEvent();
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // The connection-state broadcast is only logged and is not forwarded to JS; -1 is
                // the default when an extra is absent.
                Log.d("ACTIONS", "device " + ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getName());
                Log.d("ACTIONS", "state " + intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1));
                Log.d("ACTIONS", "previous device " + intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1));
            }
        }
    };

    @ReactMethod
    public void connectToDevice(final String deviceAddress) {
        Log.d(TAG, "start connection");

        // open runs on a new thread so the connect work stays off the thread that calls React
        // methods. No promise is taken; the outcome reaches mHandler instead.
        new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "call connection run " + deviceAddress);
                Intent retrunIntent;

                retrunIntent = new Intent();
                // The address and a re-pair flag of true travel as Intent extras to fit the
                // open(Intent) overload.
                retrunIntent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
                retrunIntent.putExtra(EXTRA_RE_PAIR, true);
                myOpertion.open(retrunIntent);
            }
        }).start();
    }

    // Connection results reported by the printer operation
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so these cases run on the main thread
            // whatever thread posts the message. Only CONNECTED stores a printer; failure and
            // close leave mPrinter as it was, so later checks depend on the printer's own
            // isConnected().
            switch (msg.what) {
                case BluetoothOperation.CONNECTED:
                    isConnected = true;
                    mPrinter = myOpertion.getPrinter();

                    break;
                case BluetoothOperation.CONNECT_FAILED:
                    isConnected = false;
                    Log.d(TAG, "connect failed...");
                    break;
                case BluetoothOperation.CONNECT_CLOSED:
                    isConnected = false;
                    Log.d(TAG, "connect close...");
                    break;
                default:
                    break;
            }
        }
    };


    @ReactMethod
    public void printInvoice(ReadableMap data) {
        // Does nothing when no connected printer is held, and JS gets no signal that the print was
        // skipped.
        if (mPrinter != null && mPrinter.isConnected()) {
            PrintUtils.print(mPrinter, data);
        }
    }


    @ReactMethod
    public void checkPrinterConnexion(Promise promise) {
        // Asks the printer object itself rather than the static isConnected flag.
        promise.resolve(mPrinter != null && mPrinter.isConnected());
    }

    @ReactMethod
    public void getDeviceState(String address,Promise promise) {
        // Resolves with the int that the operation's deviceState returns for this address.
        promise.resolve(myOpertion.deviceState(address));
    }

    @ReactMethod
    public void openConn() {
        // Each call replaces the operation with a new one bound to mHandler.
        myOpertion = new BluetoothOperation(reactContext, mHandler);
    }


    private static final String TAG = "PrinterModule";

    /**
     * Emits on the global device event emitter, so any JS listener for that name receives it.
     */
    private void sendEvent(String eventName, Object data) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, data);

    }

    private void sendNewDeviceEvent(BluetoothDevice newDevice) {
        WritableMap data = Arguments.createMap();
        data.putString("name", newDevice.getName());
        data.putString("address", newDevice.getAddress());
        sendEvent(NEW_DEVICE_FOUND, data);
    }

    /**
     * The action becomes the type field, so one JS subscription covers both connect and
     * disconnect.
     */
    private void sendConnectedDevicesEvent(String address, String action) {
        WritableMap data = Arguments.createMap();
        data.putString("type", action);
        data.putString("address", address);
        sendEvent(DEVICE_CONNECT_STATE_CHANGE, data);
    }

    private void sendConnectStateChangeEvent() {
        WritableMap data = Arguments.createMap();
        data.putString("type", DEVICE_DISCONNECTED);
        sendEvent(DEVICE_CONNECT_STATE_CHANGE, data);
    }

    /**
     * Empty methods that JS NativeEventEmitter calls when listeners are added or removed; nothing
     * is tracked here.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
