/*
 * A runnable demo that prints results rather than asserting them. It sets up a simulated adapter
 * with one bonded printer, builds the modules the way MainApplicationTest.startModules does, and
 * calls each method as JavaScript would. The Bluetooth module is taken through adapter queries, a
 * scan driven by broadcasts sent by hand, a connection and a receipt print. The terminal module
 * goes through init, power and status calls and a print. Promise values print through js,
 * broadcast events through events, Bluetooth bytes through PrinterModuleTest.printed, and terminal
 * output from the "TPEPrinter" log tag.
 */
package com.melrerix.minikshopmobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.melrerix.tpe.TPEPrinterModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Starts MainApplication, creates its modules as React Native would and calls each method as
 * JavaScript would, printing what each promise resolves and each event sent.
 * Run: mvn -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
  /**
   * Promise is built as a lambda over resolve, so each result prints as "call -> value" in the
   * order the calls resolve.
   */
  private static Promise js(String call) {
    return value -> System.out.println(call + " -> " + value);
  }

  /**
   * Idling the main looper delivers the queued broadcasts first, so their events are recorded
   * before printing. Clearing jsCalls afterwards means the next call prints only newer events.
   */
  private static void events(ReactApplicationContext context) {
    shadowOf(Looper.getMainLooper()).idle();
    for (Object[] call : context.jsCalls) {
      System.out.println("  event " + Arrays.toString(call));
    }
    context.jsCalls.clear();
  }

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Grants the runtime permissions that the module's Bluetooth calls are checked against.
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
    shadowOf(printer).setName("Receipt printer");
    shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
    // Without this, getBondedDevices would resolve an empty list, as
    // bondedDevicesAreListedByNameAndAddress shows.
    shadowOf(adapter).setBondedDevices(Set.of(printer));

    ReactApplicationContext context = new ReactApplicationContext(app);
    Map<String, NativeModule> modules = MainApplicationTest.startModules(context);
    System.out.println("modules: " + modules.keySet());

    PrinterModule bluetooth = (PrinterModule) modules.get("PrinterModule");
    System.out.println("PrinterModule constants: " + bluetooth.getConstants());
    bluetooth.initBluetoothAdapter(js("initBluetoothAdapter()"));
    bluetooth.isBluetoothEnable(js("isBluetoothEnable()"));
    bluetooth.getBondedDevices(js("getBondedDevices()"));
    bluetooth.startScanning(js("startScanning()"));
    // Sends the discovery start, one found device and the finish by hand, taking the scan receiver
    // through its whole cycle.
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
    BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
    shadowOf(found).setName("Kitchen printer");
    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    // Reported to JavaScript as a DEVICE_CONNECT_STATE_CHANGE event carrying the printer's
    // address.
    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
    events(context);

    // openConn must precede connectToDevice. The connection completes asynchronously, and
    // awaitConnected polls checkPrinterConnexion every 10 ms, up to 500 times, until it resolves
    // true.
    bluetooth.openConn();
    bluetooth.connectToDevice(printer.getAddress());
    PrinterModuleTest.awaitConnected(bluetooth);
    bluetooth.getDeviceState(printer.getAddress(), js("getDeviceState(" + printer.getAddress() + ")"));
    bluetooth.checkPrinterConnexion(js("checkPrinterConnexion()"));
    JavaOnlyMap receipt = receipt();
    String sent = PrinterModuleTest.printed(printer, () -> bluetooth.printInvoice(receipt));
    // Replaces control bytes except newline (0x0A) with dots, so the printer commands show inline
    // with the text.
    System.out.println("printInvoice(receipt) sent to the printer:\n" + sent.replaceAll("[\\x00-\\x09\\x0b-\\x1f]", "."));

    TPEPrinterModule terminal = (TPEPrinterModule) modules.get("TPEPrinterModule");
    terminal.initPrinter(3, js("initPrinter(3)"));
    terminal.checkStatus(js("checkStatus()"));
    terminal.setSystemPower(0, js("setSystemPower(0)"));
    terminal.checkStatus(js("checkStatus()"));
    terminal.setSystemPower(1, js("setSystemPower(1)"));
    // Clears earlier log lines so that only output from this print appears under the tag.
    ShadowLog.clear();
    terminal.print(receipt);
    terminal.start(js("start()"));
    System.out.println("print(receipt) on the terminal's printer:");
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TPEPrinter")) {
      System.out.println("|" + item.msg + "|");
    }
  }

  /**
   * The receipt shared with PrinterModuleTest. Each title key pairs with a value key and prints as
   * "Cashier: <value>". The product prices 4.50 + 7.00 add up to the amount 11.50.
   */
  public static JavaOnlyMap receipt() {
    return JavaOnlyMap.of("number", "FAC-0042", "society", "Minik Shop", "address", "12 rue des Lilas",
        "phone", "+33 1 23 45 67 89", "titleCashier", "Cashier", "cashier", "Alice", "created", "Date",
        "date", "2026-12-17 10:30", "titleCustomer", "Customer", "customer", "Bob", "titleMode", "Payment",
        "mode", "Card", "titleTransaction", "Transaction", "transaction", "TX-981", "titleType", "Type",
        "type", "Sale", "amount", "11.50", "currency", "EUR", "thanks", "Thank you!",
        "products", JavaOnlyArray.of(
            JavaOnlyMap.of("name", "Chocolate croissant", "quantity", 3, "price", "4.50"),
            JavaOnlyMap.of("name", "Espresso", "quantity", 2, "price", "7.00")));
  }
}
